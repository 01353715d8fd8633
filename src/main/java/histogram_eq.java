/*
 * Pans a window across a photo in random rightward jumps, contrast-stretches each crop and blends
 * it over the screen-sized canvas, optionally saving frames and timings. setup sizes the window
 * and places it on the photo's centre column, in its lower half. Each draw advances the current
 * jump, crops the photo, equalises the crop in place via hist_eq and blends it in. The sketch
 * exits once the window would cross the photo's right edge.
 */
import java.io.PrintWriter;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class histogram_eq extends PApplet {


	PImage photo;
	PImage window;
	float x, y;
	float last_x, last_y;
	float r;
	float theta;
	float curr_r;
	float target_zoom, last_zoom;
	float curr_zoom;
	/**
	 * Jump clock, advanced by d_t per frame, so a jump lasts saccade_length / d_t = 120 frames,
	 * five seconds at 24 fps.
	 */
	float t; 
	static float d_t = 0.1f;
	static float saccade_length = 12.0f;
	int win_width, win_height;
	int i_min, i_max;
	static float discard = 0.0001f;
	PFont fontA;
	static int DIV = 3;
	String outpath = "output/s_ff_blur_02/";
	PrintWriter output;
	static boolean writeToFile = false;

	public void setup() 
	{
	  size(displayWidth / DIV, displayHeight / DIV);
	  background(0);
	  photo = loadImage(args.length > 0 ? args[0] : "C:\\Swap\\Photos\\03_washington dc bedroom 2.jpg");
	  win_height = parseInt(photo.height * 0.4f / DIV);
	  win_width = parseInt(photo.width * 0.4f / DIV) ;
	  x = photo.width / 2;
	  y = parseInt(random(photo.height - win_height) / 2 + photo.height / 2);
	  last_x = x;
	  last_y = y;
	   
	  last_zoom = 4;
	  target_zoom = 1;
	  frameRate(24);
	  fontA = loadFont("CourierNew36.vlw");
	  textFont(fontA, 32);
	   
	  if (writeToFile) output = createWriter(outpath + "timing.txt");

	}
	  
	public void hist_eq(PImage image) 
	{
		   
	  image.loadPixels();
	  int total = image.width *  image.height;
	  int[] histogram = new int[256];
	  // get histogram
	  
	  for (int i=0; i < total; i++)
	  {
	    int pix = image.pixels[i];
	    // Bins each pixel by its rounded RGB mean, 0 to 255.
	    histogram[round((((pix >> 16) & 0xff) + ((pix >> 8) & 0xff) + (pix & 0xff))/3.0f)]++;
	  }
	  
	  // accumulate
	  int[] accumulate = new int[256];
	  int curr = 0;
	  int i_min = 0;
	  int i_max = 0;
	  boolean first_filled = false;
	  boolean last_filled = false;
	  for (int i = 0; i < 256; i++) 
	  {
	    curr += histogram[i];
	    accumulate[i] = curr;
	    if (first_filled == false && curr > 0) 
	    {
	      i_min = i;
	      first_filled = true;
	    }
	    // i_max becomes the first bin where the running count covers every pixel, that is, the
	    // brightest occupied bin.
	    if (last_filled == false && curr >= total) 
	    {
	      i_max = i;
	      last_filled = true;
	    }
	  }

	  // change: stretch each channel to [i_min, i_max] and halve the alpha
	  for (int i=0; i < total; i++)
	  {
	    int pix = image.pixels[i];
	    // With i_min 40 and i_max 200, a channel of 120 maps to 0.5 * 255 = 127; values outside
	    // the range clamp to 0 or 255.
	    image.pixels[i] = (((pix >> 24) & 0xff) >> 1) << 24 | constrain(parseInt(norm((pix >> 16) & 0xff, i_min, i_max) * 255),0,255) << 16 | constrain(parseInt(norm((pix >> 8) & 0xff, i_min, i_max) * 255),0,255) << 8 | constrain(parseInt(norm(pix & 0xff, i_min, i_max) * 255),0,255);
	  }
	  image.updatePixels();
	}

	    
	public void draw() 
	{
	  if (t > saccade_length)
	  {
	    last_zoom = target_zoom;
	    target_zoom = random(0.5f, 6.0f);
	    last_x = x;
	    last_y = y;
	    r = win_width / target_zoom + random(0.0f, win_width / target_zoom); 
	    // theta stays within 0.95 of a right angle from zero, so cos(theta) is positive and x only
	    // grows, which makes the exit below reachable.
	    theta = (TWO_PI + HALF_PI * random(-0.95f, 0.95f)) % TWO_PI;
	    t = 0;
	  }
	  t += d_t;
	  curr_r = lerp(0, r, t / saccade_length);
	  curr_zoom = 1;

	  x = last_x + cos(theta) * curr_r;
	  y = last_y + sin(theta) * curr_r;
	  
	  // Only y is clamped; x is left free so the edge check can end the run.
	  y = constrain(y, 0, photo.height - win_height);
	  
	  if (x + win_width > photo.width)
	  {
	    if (writeToFile) {
          output.flush();
          output.close();
        }
	    exit();
	  }

	  window = photo.get(round(x), round(y), round(win_width * curr_zoom), round(win_height * curr_zoom));
	  hist_eq(window);
	  // The crop's halved alpha lets it mix with earlier frames instead of replacing them.
	  blend(window, 0, 0, win_width, win_height, 0, 0, width, height, BLEND);
	   
	  if (writeToFile)
	  {
	    saveFrame(outpath + "03_washington dc bedroom 2-#####.tif");
	    output.println(frameCount + " " + millis());
	  }
	  
	}
    
    static public void main(String args[]) {
        PApplet.main(concat(new String[] { "--bgcolor=#F0F0F0", "histogram_eq" }, args));
    }

}
