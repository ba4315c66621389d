package ZalteTra.util;

import ZalteTra.Parameters;

import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

/**
 * Turns an L, B, R stack (see LBR) with L on 0..1 back into an RGB image.
 */
public class RGB2Img {

  public static ImageProcessor stack2color(ImageStack lbr) {
    float[] l = (float[]) lbr.getPixels(1);
    float[] b = (float[]) lbr.getPixels(2);
    float[] r = (float[]) lbr.getPixels(3);
    int[] rgb = new int[l.length];
    for (int i = 0; i < l.length; i++) {
      // R is red / L, so with L on 0..1 this gives red back: 0.47 · 1.667 · 255 = 200.
      double red = 255 * l[i] * r[i];
      // without the blue ratio (inventBlue false) green and blue share what red leaves
      double blue = Parameters.inventBlue ? 255 * l[i] * b[i] : (765 * l[i] - red) / 2;
      // The three channels' mean is L, so together they make 765 · L and green is what remains.
      double green = 765 * l[i] - red - blue;
      rgb[i] = (toByte(red) << 16) | (toByte(green) << 8) | toByte(blue);
    }
    return new ColorProcessor(lbr.getWidth(), lbr.getHeight(), rgb);
  }

  private static int toByte(double v) {
    // Clamps to 0..255 before rounding, so ratios that overshoot saturate rather than wrap.
    return (int) Math.round(Math.max(0, Math.min(255, v)));
  }
}
