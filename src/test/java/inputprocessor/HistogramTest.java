/*
 * Tests Histogram on results built in @Before. Three 100 x 30 images with 2, 4 and 1 black discs
 * of 10 pixels (100 um at 10 um per pixel) go through RoiGetter and IsletParameters.paramsEval,
 * and the third image is then marked invalid. One test checks the summary chart title and that the
 * saved PNG matches a newly drawn chart pixel for pixel. The other checks the PNG of one image and
 * its renaming by setInvalid and setValid.
 */
package inputprocessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ZalteTra.IsletParameters;
import ZalteTra.Key;
import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.gui.Overlay;
import ij.measure.Calibration;
import ij.plugin.filter.Analyzer;
import ij.process.ByteProcessor;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

public class HistogramTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File out;
	private IsletParameters params;

	/** analyses three images of 2, 4 and 1 islets of 100 um; the last is marked invalid */
	@Before
	public void analyse() throws Exception {
		Parameters.setPath(Key.IN_ANALYSIS, tmp.newFolder("islets").getPath());
		out = tmp.newFolder("out");
		Parameters.setPath(Key.OUTPUT_A, out.getPath());
		Calibration cal = new Calibration();
		cal.pixelWidth = cal.pixelHeight = 10;
		params = new IsletParameters(cal, 0);
		// The results table is global, so rows left over from earlier tests are cleared before
		// measuring.
		Analyzer.getResultsTable().reset();
		int[] islets = {2, 4, 1};
		for (int i = 0; i < islets.length; i++) {
			ByteProcessor ip = new ByteProcessor(100, 30);
			// Inverting turns the empty image white, so the discs then drawn with 0 are black
			// objects.
			ip.invert();
			ip.setValue(0);
			for (int k = 0; k < islets[i]; k++)
				ip.fillOval(5 + 20 * k, 10, 10, 10);
			ImagePlus img = new ImagePlus("img" + i, ip);
			img.setCalibration(cal);
			new RoiGetter(img, new Overlay(), 0, i + 1).getRois();
			params.paramsEval(i);
		}
		// Row 2 is the third image, with 1 islet, which leaves the images with 2 and 4 islets as
		// the valid ones.
		params.getOutputRT().setValue("Valid", 2, "n");
	}

	@Test
	public void summarizesTheValidImages() throws Exception {
		int[] hSum = params.hDiam.clone();
		// Adding 5 to bin 0 makes hSum differ from params.hDiam, so the chart must be drawn from
		// the array passed in.
		hSum[0] += 5;
		XChartPanel<?> panel = (XChartPanel<?>) new Histogram(3, 0).getHistogramPanel(params, hSum);
		String title = ((CategoryChart) panel.getChart()).getTitle();
		assertTrue(title, title.startsWith("3\u00B11 islets "));
		// "(2 of 3)" counts the valid images out of all three images.
		assertTrue(title, title.endsWith(" (2 of 3)"));
		BufferedImage saved = ImageIO.read(new File(out, "islets_histogram.png"));
		BufferedImage shown = new Histogram().getHistogramBuffered(hSum, title);
		assertArrayEquals(shown.getRGB(0, 0, shown.getWidth(), shown.getHeight(), null, 0, shown.getWidth()),
				saved.getRGB(0, 0, saved.getWidth(), saved.getHeight(), null, 0, saved.getWidth()));
	}

	@Test
	public void savesTheChartOfTheLastImageAndRenamesItWhenInvalid() throws Exception {
		// Drawing the chart of img2 also saves it as islets_img2_histogram.png in the output
		// folder.
		new Histogram().getHistogramBuffered(params, "img2", "Frequency");
		assertNotNull(ImageIO.read(new File(out, "islets_img2_histogram.png")));
		// setInvalid renames the file by adding _excl, and setValid renames it back.
		Histogram.setInvalid("img2");
		assertTrue(new File(out, "islets_img2_histogram_excl.png").isFile());
		assertFalse(new File(out, "islets_img2_histogram.png").exists());
		Histogram.setValid("img2");
		assertTrue(new File(out, "islets_img2_histogram.png").isFile());
	}
}
