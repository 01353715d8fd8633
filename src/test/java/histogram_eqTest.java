/*
 * Tests the histogram_eq sketch in two ways. The first test runs hist_eq on a four-pixel ARGB
 * image and checks each result pixel. The second test writes a gray gradient photo to a temporary
 * folder and runs the recording launcher in a separate JVM on it. It then checks the timing log,
 * the numbered TIFF frames and the contrast of the last frame.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PImage;

public class histogram_eqTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void hist_eq_stretches_to_the_gray_bounds_and_halves_alpha() 
	{
	  PImage image = new PImage(4, 1, PImage.ARGB);
	  // Pixel 3 has channels 10, 120 and 230, which are expected to become 0, 0x7f and 0xff, with
	  // alpha 0xff dropping to 0x7f.
	  image.pixels = new int[] { 0xff282828, 0xff787878, 0xffc8c8c8, 0xff0a78e6 };
	  new histogram_eq().hist_eq(image);
	  assertEquals(0x7f000000, image.pixels[0]);
	  assertEquals(0x7f7f7f7f, image.pixels[1]);
	  assertEquals(0x7fffffff, image.pixels[2]);
	  assertEquals(0x7f007fff, image.pixels[3]);
	}

	@Test
	public void records_the_walk_until_the_right_edge() throws Exception 
	{
	  File dir = tmp.getRoot();
	  BufferedImage photo = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
	  for (int x = 0; x < 240; x++)
	    for (int y = 0; y < 160; y++)
	      photo.setRGB(x, y, (100 + (x + y) * 50 / 400) * 0x010101);
	  File file = new File(dir, "photo.png");
	  ImageIO.write(photo, "png", file);

	  Process sketch = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), 
	    "histogram_eq_recording", file.getPath()).directory(dir).inheritIO().start();
	  boolean ended = sketch.waitFor(5, TimeUnit.MINUTES);
	  // Ends a timed-out child so it does not outlive the test, and waits so that exitValue cannot
	  // throw.
	  sketch.destroyForcibly().waitFor();
	  assertTrue("the sketch ends by itself at the right edge", ended);
	  assertEquals(0, sketch.exitValue());

	  File out = new File(dir, "output/s_ff_blur_02");
	  List<String> lines = Files.readAllLines(new File(out, "timing.txt").toPath());
	  assertTrue(lines.size() > 120);
	  for (int i = 0; i < lines.size(); i++)
	  {
	    // Each log line must be its 1-based frame number followed by digits.
	    assertTrue(lines.get(i), lines.get(i).matches((i + 1) + " \\d+"));
	    // Frame names use a five-digit zero-padded index, so frame 7 ends in -00007.tif.
	    assertTrue(new File(out, String.format("03_washington dc bedroom 2-%05d.tif", i + 1)).isFile());
	  }
	  // The photo's gray levels span 100..150; the stretched frames span far more.
	  BufferedImage frame = ImageIO.read(new File(out, String.format("03_washington dc bedroom 2-%05d.tif", lines.size())));
	  int min = 255, max = 0;
	  for (int x = 0; x < frame.getWidth(); x++)
	    for (int y = 0; y < frame.getHeight(); y++)
	    {
	      // Masking with 0xff reads the blue channel.
	      min = Math.min(min, frame.getRGB(x, y) & 0xff);
	      max = Math.max(max, frame.getRGB(x, y) & 0xff);
	    }
	  assertTrue(min + ".." + max, max - min > 150);
	}
}
