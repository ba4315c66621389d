package ZalteTra.colorcorrector;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.process.ImageProcessor;

import java.util.Arrays;

/**
 * Colour normalization: each channel of an image is divided by its background level, which puts
 * the background at 1 whatever the input's scale or colour cast.
 */
public class ColorCorrector {

  /**
   * How the background level is found in a channel's histogram.
   */
  public enum BGPixMethod {
    /** the centre of the fullest bin */
    MAX
  }

  /**
   * @param lbr image; its current slice is normalized
   * @return the normalized L, B, R stack
   */
  public ImageStack normalize(LBR lbr) {
    ImageStack in = lbr.getCurrentSlice();
    ImageStack out = new ImageStack(in.getWidth(), in.getHeight());
    for (int i = 1; i <= in.getSize(); i++) {
      ImageProcessor ip = in.getProcessor(i).duplicate();
      // A background level of 200 gives a factor of 0.005, which turns the background into 1.
      ip.multiply(1 / backgroundLevel(ip));
      out.addSlice(in.getSliceLabel(i), ip);
    }
    return out;
  }

  /**
   * Histogram of nBins bins of the channel's values from minVal up, on the grid subsampled by
   * xSSampling and ySSampling; the fullest bin (Parameters.bgMethod MAX), searched from an initial
   * maximum of topvals of the counted values, gives the level. The grid's median stands in when
   * no bin holds more than that.
   */
  private double backgroundLevel(ImageProcessor ip) {
    int xs = Parameters.xSSampling;
    int ys = Parameters.ySSampling;
    int nBins = Parameters.nBins;
    // Rounds up: a width of 10 with xs 3 samples columns 0, 3, 6 and 9, giving 4 columns.
    float[] grid = new float[((ip.getWidth() + xs - 1) / xs) * ((ip.getHeight() + ys - 1) / ys)];
    int n = 0;
    for (int y = 0; y < ip.getHeight(); y += ys)
      for (int x = 0; x < ip.getWidth(); x += xs)
        grid[n++] = ip.getf(x, y);
    Arrays.sort(grid);
    double min = Parameters.minVal;
    // The grid is sorted, so grid[n - 1] is its largest value and the bins span min to that value.
    double width = (grid[n - 1] - min) / nBins;
    int[] hist = new int[nBins];
    int counted = 0;
    for (float v : grid)
      if (v >= min) {
        // Math.min puts the largest value itself, which would index nBins, into the last bin.
        hist[Math.min((int) ((v - min) / width), nBins - 1)]++;
        counted++;
      }
    // A bin must beat this share: topvals 0.05 of 10000 counted values means more than 500.
    double most = Parameters.topvals * counted;
    int bin = -1;
    for (int i = 0; i < nBins; i++)
      if (hist[i] > most) {
        most = hist[i];
        bin = i;
      }
    // Being sorted, grid[n / 2] is the median, taken over all samples, including those below min.
    return bin < 0 ? grid[n / 2] : min + (bin + 0.5) * width;
  }
}
