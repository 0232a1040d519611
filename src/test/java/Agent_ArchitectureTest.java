/*
 * Runs the Processing sketch on its own animation thread before each test and disposes of it
 * after. Tests post synthetic key and mouse events and wait a few frames so the sketch can handle
 * them, then read its fields and pixels. Other tests build a lone DataQueue and call extend and
 * getCurrentMax directly, without waiting for frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class Agent_ArchitectureTest
{
  /**
   * A new sketch is created for every test, so no state carries over between tests.
   */
  Agent_Architecture sketch;
  
  @Before
  public void start() throws InterruptedException
  {
    sketch = new Agent_Architecture();
    PApplet.runSketch(new String[] { "Agent_Architecture" }, sketch);
    // Gives setup and the first draws time to run before any test reads the fields.
    waitFrames(10);
  }
  
  @After
  public void stop()
  {
    sketch.dispose();
  }
  
  // waits until the animation thread has run the given number of frames, paused or not
  void waitFrames(int frames) throws InterruptedException
  {
    int target = sketch.frameCount + frames;
    // A 20-second deadline makes a stopped animation thread fail the test instead of hanging it.
    long end = System.currentTimeMillis() + 20000;
    while( sketch.frameCount < target )
    {
      assertTrue("the animation thread stalled", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }
  
  int press(int key, int keyCode) throws InterruptedException
  {
    // Key code UP or DOWN only counts when key is CODED; the 'w' press below keeps key code UP and
    // leaves the rows at 2.
    sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) key, keyCode));
    waitFrames(2);
    return sketch.queues.length;
  }
  
  void click() throws InterruptedException
  {
    // A left-button release at (250, 250); each call toggles pause, so clicks come in pairs.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 250, 250, PApplet.LEFT, 1));
    waitFrames(2);
  }
  
  /**
   * Counts pixels of one color over the half-open range [from, to) on row y, with y truncated to
   * int.
   */
  int count(int color, int from, int to, float y)
  {
    int count = 0;
    for( int x = from; x < to; x++ )
    {
      if( sketch.get(x, (int) y) == color )
      {
        count++;
      }
    }
    return count;
  }
  
  @Test
  public void startsAndDrawsScrollingRows() throws InterruptedException
  {
    assertEquals(8, sketch.queues.length);
    assertEquals(375, sketch.nowTime);
    
    // Pauses before reading the last point, so its screen x (point minus frame) is stable;
    // resumes, runs 5 frames, then pauses again.
    click();
    Agent_Architecture.DataQueue row = sketch.queues[0];
    int point = row.queue.getLast();
    int x = point - sketch.frame;
    click();
    waitFrames(5);
    click();
    assertTrue(row.queue.contains(point));
    assertTrue(point - sketch.frame < x);
    
    // While paused, rebuilds the smallest getCurrentMax over all rows, using frame - 1 as the
    // frame, and expects it to equal leastMax.
    int drawn = sketch.frame - 1;
    int least = Integer.MAX_VALUE;
    for( Agent_Architecture.DataQueue queue : sketch.queues )
    {
      least = Math.min(least, queue.getCurrentMax(drawn, sketch.nowTime));
    }
    assertEquals(least, sketch.leastMax);
    assertTrue(sketch.leastMax <= sketch.nowTime);
    
    assertTrue(count(row.STAGE3, 0, sketch.leastMax, row.yPosition) > sketch.leastMax / 2);
    int red = count(sketch.color(80, 0, 0), sketch.nowTime + 5, sketch.width, row.yPosition);
    assertTrue(red > (sketch.width - sketch.nowTime) / 2);
  }
  
  @Test
  public void arrowKeysDoubleAndHalveTheRows() throws InterruptedException
  {
    // UP doubles 8 to 16, and rows sit at (i+1)*500/17. The count caps at 64; DOWN halves it and
    // stops at 2.
    assertEquals(16, press(PApplet.CODED, PApplet.UP));
    assertEquals(500f / 17, sketch.queues[0].yPosition, 0.01f);
    assertEquals(500f / 17 * 16, sketch.queues[15].yPosition, 0.01f);
    press(PApplet.CODED, PApplet.UP);
    assertEquals(64, press(PApplet.CODED, PApplet.UP));
    assertEquals(64, press(PApplet.CODED, PApplet.UP));
    for( int rows = 32; rows >= 2; rows /= 2 )
    {
      assertEquals(rows, press(PApplet.CODED, PApplet.DOWN));
    }
    assertEquals(2, press(PApplet.CODED, PApplet.DOWN));
    assertEquals(2, press('w', PApplet.UP));
  }
  
  @Test
  public void mouseClickPausesAndResumes() throws InterruptedException
  {
    click();
    // While paused, frame must not change even as frameCount advances.
    int frame = sketch.frame;
    waitFrames(5);
    assertEquals(frame, sketch.frame);
    click();
    assertTrue(sketch.frame > frame);
  }
  
  @Test
  public void queueExtendsPastTheEdgeAndKeepsOnePassedPoint()
  {
    Agent_Architecture.DataQueue row = sketch.new DataQueue(0, 1);
    // From an empty queue, points start at 0 with gaps of 25 to 124, ending with one point at or
    // past 500.
    row.extend(0);
    Integer[] points = row.queue.toArray(new Integer[0]);
    assertEquals(0, (int) points[0]);
    for( int i = 1; i < points.length; i++ )
    {
      int gap = points[i] - points[i - 1];
      assertTrue("gap " + gap, gap >= 25 && gap <= 124);
    }
    assertTrue(points[points.length - 2] < 500 && points[points.length - 1] >= 500);
    
    row.queue.clear();
    row.queue.addAll(Arrays.asList(10, 50, 90));
    // At 60, 10 is dropped but 50 stays as the one passed point, and points are added until the
    // last is at least 560.
    row.extend(60);
    points = row.queue.toArray(new Integer[0]);
    assertEquals(50, (int) points[0]);
    assertEquals(90, (int) points[1]);
    assertTrue(points[points.length - 1] - 60 >= 500);
  }
  
  @Test
  public void currentMaxIsTheLastPointBeforeTheLimit()
  {
    Agent_Architecture.DataQueue row = sketch.new DataQueue(0, 1);
    assertEquals(0, row.getCurrentMax(0, 375));
    row.queue.addAll(Arrays.asList(10, 50, 90));
    // Points 10, 50, 90 shifted by 20 give -10, 30, 70; the last below 60 is 30. The limit must
    // exceed 70 to reach 70.
    assertEquals(30, row.getCurrentMax(20, 60));
    assertEquals(30, row.getCurrentMax(20, 70));
    assertEquals(70, row.getCurrentMax(20, 71));
  }
}
