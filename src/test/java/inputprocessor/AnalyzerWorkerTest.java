/*
 * Tests AnalyzerWorker in two ways. The first test builds a two-slice binary stack of white discs
 * of known size and checks the results table, the overlay outlines, the diameter histogram, the
 * saved segmentation and the CSV row. The second gives RGB micrographs and a trained classifier,
 * then counts the outlines found on each slice. The @Before hook points the output path at a
 * temporary folder. The @After hook puts back the static pixel size, the diameter threshold and
 * Prefs.blackBackground, which the tests assign directly.
 */
package inputprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RunningMode;

import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.gui.Roi;
import ij.plugin.filter.Analyzer;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnalyzerWorkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These keep the global settings as they were when the instance was built. JUnit builds a new
	 * instance for each test, so each test saves them again before changing them.
	 */
	private final double pixSize = Parameters.dXpixNorm;
	private final double thrDiam = Parameters.thrDiam;
	private final boolean blackBackground = Prefs.blackBackground;

	@Before
	public void output() {
		Parameters.setPath(Key.OUTPUT_A, tmp.getRoot().getPath());
	}

	@After
	public void restore() {
		Parameters.dXpixNorm = pixSize;
		Parameters.thrDiam = thrDiam;
		Prefs.blackBackground = blackBackground;
	}

	/** IE of a prolate spheroid with axes a and b (in um); a sphere when a == b */
	private static double ie(double a, double b) {
		// Gives the volume relative to a sphere of 150 um. For example, ie(150, 150) = 1, and
		// ie(256, 128) = 256*128*128 / 3375000 ≈ 1.24.
		return a * b * b / Math.pow(150, 3);
	}

	@Test
	public void measuresASegmentedImageWithoutClassifier() throws Exception {
		// At 8 um per pixel, the pixel diameters below times 8 give the sizes in the comments. The
		// 2-pixel disc (16 um) falls under thrDiam 30, and a black background makes the 255 pixels
		// the objects.
		Parameters.dXpixNorm = 8;
		Parameters.thrDiam = 30;
		Prefs.blackBackground = true;
		ByteProcessor ip = new ByteProcessor(200, 150);
		ip.setValue(255);
		ip.fillOval(16, 16, 8, 8);     // 64 um: 50-100
		ip.fillOval(52, 12, 16, 16);   // 128 um: 100-150
		ip.fillOval(100, 60, 28, 28);  // 224 um: 200-250
		ip.setValue(0);
		// The black hole inside the 224 um disc must not split it or shrink it: the expected
		// volumes treat it as a full disc.
		ip.fillOval(109, 69, 10, 10);  // a hole, filled
		ip.setValue(255);
		ip.fillOval(20, 90, 32, 16);   // ellipse of 256 x 128 um, equivalent 181 um: 150-200
		ip.fillOval(170, 130, 2, 2);   // 16 um: not larger than thrDiam
		ImageStack stack = new ImageStack(200, 150);
		stack.addSlice(ip);
		ByteProcessor second = new ByteProcessor(200, 150);
		second.setValue(255);
		second.fillOval(90, 40, 16, 16);  // 128 um
		stack.addSlice(second);
		ImagePlus img = new ImagePlus("discs.tif", stack);

		AnalyzerWorker worker = new AnalyzerWorker(img, RunningMode.ANALYSIS);
		worker.doInBackground();

		// The four discs of slice 1 that pass the threshold plus the one disc of slice 2 give 5
		// rows and 5 outlines. The last outline carries position 2.
		assertEquals(5, Analyzer.getResultsTable().size());
		Roi[] outlines = img.getOverlay().toArray();
		assertEquals(5, outlines.length);
		assertEquals(2, outlines[4].getPosition());
		for (int i = 0; i < outlines.length; i++)
			assertEquals(Analyzer.getResultsTable().getValue("Area", i), outlines[i].getStatistics().pixelCount, 0);
		int[] whole = new int[Parameters.ricordiNBins];
		// Following the size comments above, bin 1 is 50-100, bin 3 is 150-200 and bin 4 is
		// 200-250 um. Bin 2 (100-150) holds two because both slices have a 128 um disc.
		whole[1] = whole[3] = whole[4] = 1;
		whole[2] = 2;
		assertArrayEquals(whole, worker.getHistogram());
		assertTrue(new File(tmp.getRoot(), "discs_seg.tif").isFile());

		List<String> csv = Files.readAllLines(new File(tmp.getRoot(), "analysis_ricordi.csv").toPath());
		// The CSV has a header line plus one line for each slice, so 3 lines in all.
		assertEquals(3, csv.size());
		assertTrue(csv.get(0).startsWith("Image,Date,Time,Valid,"));
		assertTrue(csv.get(0).endsWith(",>700"));
		String[] row = csv.get(1).split(",");
		assertEquals("discs.tif", row[0]);
		assertEquals("y", row[3]);
		// Column 10 is the islet count of slice 1. Columns 11 and 12 must match, within 5%, the
		// prolate sum and the sphere sum; the ellipse enters the sphere sum with its equivalent
		// diameter sqrt(256*128) ≈ 181 um.
		assertEquals("4", row[10]);
		double prolate = ie(64, 64) + ie(128, 128) + ie(224, 224) + ie(256, 128);
		double sphere = ie(64, 64) + ie(128, 128) + ie(224, 224) + Math.pow(Math.sqrt(256 * 128) / 150, 3);
		assertEquals(prolate, Double.parseDouble(row[11]), prolate * 0.05);
		assertEquals(sphere, Double.parseDouble(row[12]), sphere * 0.05);
		// The bin counts from column 13 on cover slice 1 only, so bin 2 holds 1 here, while
		// getHistogram holds 2 across both slices.
		assertEquals("[0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]",
				Arrays.toString(Arrays.copyOfRange(row, 13, row.length)));
	}

	/**
	 * Islets are x, y and radius in pixels. NOISE lists single pixels, as x, y, that get a reddish
	 * colour.
	 */
	private static final int[][] ISLETS = {{40, 40, 9}, {110, 70, 11}, {60, 95, 7}};
	private static final int[][] ISLETS2 = {{120, 30, 10}, {45, 80, 8}};
	private static final int[][] NOISE = {{130, 105}, {20, 15}, {85, 30}, {140, 50}};

	/** micrograph with single reddish pixels as noise */
	private static ColorProcessor noisy(int[][] islets) {
		ColorProcessor rgb = Micrographs.micrograph(160, 120, islets, new double[] {1, 0.9, 0.75});
		for (int[] p : NOISE)
			rgb.putPixel(p[0], p[1], new int[] {180, 100, 80});
		return rgb;
	}

	@Test
	public void segmentsRgbSlicesWithAClassifier() throws Exception {
		// A threshold of 0 keeps every object, however small.
		Parameters.thrDiam = 0;
		Prefs.blackBackground = false;
		ImageStack stack = new ImageStack(160, 120);
		stack.addSlice("one.png", noisy(ISLETS));
		stack.addSlice("two.png", noisy(ISLETS2));
		ImagePlus img = new ImagePlus("micrographs", stack);

		// The classifier is trained on a micrograph holding ISLETS alone, yet it must also find
		// ISLETS2. Outlines made from the noise pixels would push the exact counts below over the
		// number of islets.
		AnalyzerWorker worker = new AnalyzerWorker(img, Micrographs.classifier(ISLETS), RunningMode.ANALYSIS);
		ImagePlus segmented = worker.doInBackground();

		assertEquals(2, segmented.getStackSize());
		int[] found = new int[3];
		// The position of each outline is its 1-based slice, so index 0 of found stays unused.
		img.getOverlay().forEach(roi -> found[roi.getPosition()]++);
		assertEquals(ISLETS.length, found[1]);
		assertEquals(ISLETS2.length, found[2]);
	}
}
