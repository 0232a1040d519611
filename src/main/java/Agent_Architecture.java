/*
 * Animates a row of horizontal point queues that scroll left by one pixel per frame. setup builds
 * the rows through populate, and the arrow keys rebuild them with twice or half as many rows. Each
 * draw pass first asks every row for its current max, which is its last point left of nowTime. It
 * stores the smallest of these in the shared leastMax field, then has each row draw itself against
 * leastMax and refill on its right. Releasing the mouse toggles go, which freezes drawing while
 * the frame counter stays put.
 */
import java.util.ArrayDeque;
import java.util.Iterator;

import processing.core.PApplet;

// Each row is a queue of points that scrolls to the left over time. Segments up
// to the smallest current maximum of all rows are bright green, segments before
// the "now" line are yellow, and segments beyond it are dark red.

public class Agent_Architecture extends PApplet
{
  int frame;
  
  /**
   * Screen x of the "now" line, three quarters of the width; points at or past it count as future.
   */
  int nowTime;
  DataQueue[] queues;
  
  int[] lastValues;
  /**
   * Read by DataQueue.display, so it must be computed before any row is drawn.
   */
  int leastMax;
  
  boolean go = true;
  
  int size = 8;  // number of queues

  public void setup()
  {
    frame = 0;
    size(500, 500);
    nowTime = (int) (width * 0.75f);
    
    strokeCap(SQUARE);
    smooth();
    
    populate();
  }
  
  public void keyPressed()
  {
    if( key == CODED )
    {
      if( keyCode == UP && size < 64 )
      {
        // From the starting 8 the count stays a power of two from 2 to 64; every change discards
        // all rows and their points.
        size *= 2;
        populate();
      }
      if( keyCode == DOWN && size > 2 )
      {
        size /= 2;
        populate();
      }
    }
  }
  
  public void populate()
  {
    queues = new DataQueue[size];
    lastValues = new int[size];
    
    // Thickness is a growing share of height/size, e.g. 8 rows on a 500 pixel height give (0.0625
    // + 0.25) * 62.5, about 19.5.
    float weight = (size/64f * 0.5f + 0.25f) * height / size;
    
    for( int i = 0; i < size; i++ )
    {
      // Using size + 1 gaps keeps the top and bottom rows off the window edges.
      float y = (float) height / (size + 1) * (i + 1);
      queues[i] = new DataQueue(y, weight);
    }
  }
  
  public void mouseReleased()
  {
    go = !go;  
  }
  
  public void draw()
  {
    if( !go )
    {
      return;
    }
    
    background(0);
    
    strokeWeight(4);
    stroke(192, 128, 128, 255);
    line(nowTime, 0, nowTime, height);
    
    for( int i = 0; i < queues.length; i++ )
    {
      lastValues[i] = queues[i].getCurrentMax(frame, nowTime);
    }
    leastMax = min(lastValues);
    
    strokeWeight(4);
    stroke(128, 192, 128, 255);
    line(leastMax, 0, leastMax, height);
    
    for( int i = 0; i < queues.length; i++ )
    {
      queues[i].display(frame);
      queues[i].extend(frame);
    }
    
    frame++;
  }
  
  class DataQueue
  {
    final int STAGE3 = color(0, 224, 0);
    final int STAGE2 = color(255, 255, 0);
    final int STAGE1 = color(128, 0, 0);
    
    final int BULLSEYE_SIZE = 5;
    
    ArrayDeque<Integer> queue;
    
    float yPosition;
    float lineWeight;
    
    DataQueue(float yPosition, float lineWeight)
    {
      queue = new ArrayDeque<Integer>();
      
      this.yPosition = yPosition;
      this.lineWeight = lineWeight;
    }
    
    public void display(int frame)
    {
      int previous = -1;
      strokeWeight(lineWeight);
      
      for( int value : queue )
      {
        // Stored values are absolute; subtracting frame gives the screen x, which shifts every
        // point left as frame grows.
        if( value - frame <= leastMax )
        {
          stroke(STAGE3, 255);
        }
        else if( value - frame < nowTime )
        {
          stroke(STAGE2, 224);
        }
        else
        {
          stroke(STAGE1, 160);
        }
        
        if( previous >= 0 )
        {
          // Each segment takes the colour of its right end and is trimmed one pixel at both ends,
          // leaving small gaps between segments.
          line(previous - frame + 1, yPosition, value - frame - 1, yPosition);
        }
        previous = value;
      }
      
      int currentMax = getCurrentMax(frame, nowTime);
      
      noStroke();
      fill(255, 255, 255);
      ellipse(currentMax, yPosition, BULLSEYE_SIZE*2, BULLSEYE_SIZE*2);
      fill(0, 0, 0);
      ellipse(currentMax, yPosition, BULLSEYE_SIZE, BULLSEYE_SIZE);
    }
    
    public int getCurrentMax(int frame, int limit)
    {
      // Points ascend, so the scan stops at the first one at or past limit; with frame 100, points
      // 180 and 420 and limit 375 it returns 320, or 0 if none qualifies.
      int max = 0;
      for( int value : queue )
      {
        if( value - frame >= limit )
        {
          break;
        }
        max = value - frame;
      }
      return max;
    }
    
    public void extend(int frame)
    {
      // drop points that have scrolled off the left edge, keeping one of them
      boolean passed = false;
      Iterator<Integer> iterator = queue.iterator();
      while( iterator.hasNext() && iterator.next() - frame < 0 )
      {
        if( passed )
        {
          queue.removeFirst();
        }
        passed = true;
      }
      
      if( queue.isEmpty() )
      {
        queue.addLast(0);
      }
      
      int last = queue.getLast();
      while( last - frame < width )
      {
        // The gap is width/20 plus up to width/5, e.g. 25 to under 125 on a 500 pixel width,
        // repeated until a point reaches the right edge.
        last += random(width/5) + width/20;
        queue.addLast(last);
      }
    }
  }

  public static void main(String[] args)
  {
    // Starts the sketch by class name with a window background colour.
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "Agent_Architecture" });
  }
}
