/*
 * Checks that ParaboloidCorrector flattens the background of a generated micrograph and keeps red
 * within full scale.
 */
package ZalteTra.bgcorrector;

import static org.junit.Assert.assertTrue;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import inputprocessor.Micrographs;

import org.junit.Test;

public class ParaboloidCorrectorTest {

  private static final int[][] ISLETS = {{40, 40, 8}, {110, 70, 10}, {60, 95, 6}};

  /** spread of the background of L relative to its mean */
  private static double backgroundSpread(ImageProcessor l) {
    double min = Double.MAX_VALUE, max = 0, sum = 0;
    int n = 0;
    // This skips a two-pixel frame and the pixels that inIslet reports for these islets.
    for (int y = 2; y < l.getHeight() - 2; y++)
      for (int x = 2; x < l.getWidth() - 2; x++)
        if (!Micrographs.inIslet(ISLETS, x, y, 4)) {
          double v = l.getf(x, y);
          min = Math.min(min, v);
          max = Math.max(max, v);
          sum += v;
          n++;
        }
    // Dividing by the mean keeps the measure independent of L's scale. For example, a background
    // from 90 to 110 with mean 100 gives 0.2.
    return (max - min) / (sum / n);
  }

  @Test
  public void correctionFlattensTheBackgroundAndCapsRed() {
    ColorProcessor rgb = Micrographs.micrograph(160, 120, ISLETS, new double[] {1, 0.9, 0.75});
    // This baseline is uncorrected, with L on 0..255.
    double before = backgroundSpread(new LBR(rgb, true, false).getSlice(0).getProcessor(1));

    LBR lbr = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground,
        Parameters.bgPresmoothing, Parameters.imgBorder).correct(rgb);

    ImageProcessor l = lbr.getSlice(0).getProcessor(1);
    ImageProcessor r = lbr.getSlice(0).getProcessor(3);
    double after = backgroundSpread(l);
    assertTrue("spread " + after + " of " + before, after < before / 3);
    for (int i = 0; i < l.getPixelCount(); i++)
      assertTrue(l.getf(i) * r.getf(i) <= 1 + 1e-6);
  }
}
