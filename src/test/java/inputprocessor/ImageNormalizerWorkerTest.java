/*
 * Tests ImageNormalizerWorker on two 160 x 120 micrographs with the same islets but a yellow and a
 * blue colour cast. Each slice must give one normalized image, with a background PNG and a colour
 * PNG saved under normalized/ by slice label. Background pixels must end up near white while
 * islets stay red. A greyscale input must fail with ClassCastException.
 */
package inputprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZalteTra.util.RGB2Img;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageNormalizerWorkerTest {

	private static final int[][] ISLETS = {{40, 40, 8}, {110, 70, 10}, {60, 95, 6}};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void normalizesEachSliceToAWhiteBackgroundAndSavesIt() throws Exception {
		ImageStack stack = new ImageStack(160, 120);
		stack.addSlice("yellow", Micrographs.micrograph(160, 120, ISLETS, new double[] {1, 0.9, 0.7}));
		stack.addSlice("blue", Micrographs.micrograph(160, 120, ISLETS, new double[] {0.7, 0.85, 1}));
		ImageNormalizerWorker worker = new ImageNormalizerWorker(new ImagePlus("in", stack));
		worker.setSavePath(tmp.getRoot().getPath());

		List<ImagePlus> out = worker.doInBackground();

		assertEquals(2, out.size());
		for (String label : new String[] {"yellow", "blue"}) {
			assertTrue(new File(tmp.getRoot(), "normalized/background/" + label + "_I.png").isFile());
			assertTrue(new File(tmp.getRoot(), "normalized/color/" + label + "_C.png").isFile());
		}
		for (ImagePlus normalized : out) {
			ImageProcessor rgb = RGB2Img.stack2color(normalized.getStack());
			int[] v = new int[3];
			// Every third pixel is sampled. Pixels within 4 of an islet are skipped, since edge
			// pixels blended with islet colour would fail the check that all three channels exceed
			// 225.
			for (int y = 2; y < 118; y += 3)
				for (int x = 2; x < 158; x += 3)
					if (!Micrographs.inIslet(ISLETS, x, y, 4))
						for (int c : rgb.getPixel(x, y, v))
							assertTrue(normalized.getTitle() + " " + x + "," + y + ": " + c, c > 225);
			for (int[] islet : ISLETS) {
				int[] c = rgb.getPixel(islet[0], islet[1], v);
				// At each islet centre, red must exceed green by more than 50 and green must stay
				// under 150.
				assertTrue("islet stays red", c[0] > c[1] + 50 && c[1] < 150);
			}
		}
	}

	@Test
	public void nonRgbInputFailsWithClassCastException() throws Exception {
		ImagePlus grey = new ImagePlus("grey", new ByteProcessor(20, 20));
		try {
			new ImageNormalizerWorker(grey).doInBackground();
			fail();
		} catch (ClassCastException expected) {
		}
	}
}
