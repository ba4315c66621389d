package rgbstats;

import ZalteTra.Parameters;

import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

/**
 * Mean over the background pixels of an RGB image: those on the background side of the image's
 * automatic (IsoData) intensity threshold.
 */
public class BkgMean {

  private final boolean[] background;

  public BkgMean(ColorProcessor rgb) {
    // false: no scaling, so grey levels keep their 0..255 range.
    ImageProcessor grey = rgb.convertToByte(false);
    int threshold = grey.getAutoThreshold();
    background = new boolean[grey.getPixelCount()];
    for (int i = 0; i < background.length; i++)
      background[i] = Parameters.lightBackground == grey.get(i) > threshold;
  }

  /**
   * @param lbr an L, B, R stack of the image (see LBR)
   * @return mean of L over the background
   */
  public double getMean(ImageStack lbr) {
    ImageProcessor l = lbr.getProcessor(1);
    double sum = 0;
    int n = 0;
    for (int i = 0; i < background.length; i++)
      if (background[i]) {
        // Indices line up only when lbr comes from this same image.
        sum += l.getf(i);
        n++;
      }
    // With no background pixel this is 0 / 0, NaN.
    return sum / n;
  }
}
