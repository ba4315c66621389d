/*
 * Tests GTReader on a temporary folder of ground-truth images. With subsampling on, only files
 * named with "gt" are stacked, in name order, and shrunk from 66 x 50 to 16 x 12. The shrunk
 * slices must keep just the labels 0, 127 and 255. When a colour file is among them, the read must
 * print the RGB warning naming that file; the test catches the message by redirecting System.out.
 */
package inputprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GTReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void save(ij.process.ImageProcessor ip, String name) {
		IJ.save(new ImagePlus(name, ip), new File(tmp.getRoot(), name).getPath());
	}

	/** 66 x 50 GT: background, exogenous tissue at left, an islet at right */
	private static ByteProcessor gt(int shift) {
		ByteProcessor ip = new ByteProcessor(66, 50);
		ip.setValue(127);
		ip.fillOval(5 + shift, 10, 20, 20);
		ip.setValue(255);
		ip.fillOval(35, 15 + shift, 25, 22);
		return ip;
	}

	@Test
	public void readsTheMatchingGTFilesInNameOrderSubsampled() {
		// b_gt is saved before a_gt, so the order checked below comes from sorting by name and not
		// from the order of saving. a.tif has no "gt" in its name and must be left out.
		save(gt(3), "b_gt.tif");
		save(gt(0), "a_gt.tif");
		save(new ByteProcessor(66, 50), "a.tif");

		GTReader reader = new GTReader(true, new DataAccess(tmp.getRoot().getPath(), "gt"));
		reader.execute();
		ImageStack stack = reader.getGT().getStack();

		assertEquals(2, stack.getSize());
		assertEquals("a_gt.tif", stack.getSliceLabel(1));
		assertEquals("b_gt.tif", stack.getSliceLabel(2));
		assertEquals(16, stack.getWidth());
		assertEquals(12, stack.getHeight());
		for (int s = 1; s <= 2; s++) {
			int[] hist = stack.getProcessor(s).getHistogram();
			// Every pixel must keep one of the three labels, so shrinking may not create blended
			// grey values between them.
			assertEquals(16 * 12, hist[0] + hist[127] + hist[255]);
			assertTrue(hist[127] > 0 && hist[255] > 0);
		}
	}

	@Test
	public void anRgbFileStopsTheReadWithTheWarning() {
		save(gt(0), "a_gt.tif");
		save(new ColorProcessor(66, 50), "b_gt.tif");
		// System.out is put back in the finally block, so a failing read cannot leave later tests
		// writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			GTReader reader = new GTReader(false, new DataAccess(tmp.getRoot().getPath(), "gt"));
			reader.execute();
			reader.getGT();
		} finally {
			System.setOut(out);
		}
		assertTrue(shown.toString(), shown.toString()
				.contains(StrDefs.RGB_GT_WARN1 + "b_gt.tif" + StrDefs.RGB_GT_WARN2));
	}
}
