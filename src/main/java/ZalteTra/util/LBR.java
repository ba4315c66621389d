package ZalteTra.util;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * RGB images split into intensity and colour ratios: one ImageStack an image, holding the float
 * slices L (mean of red, green and blue), B (blue / L) and R (red / L). With inventBlue false
 * the B slice holds the red ratio as well. L is on 0..255, or on 0..1 when normalized.
 */
public class LBR {

  private final List<ImageStack> slices = new ArrayList<>();
  private int sliceIdx;

  public LBR(ImageProcessor ip, boolean inventBlue, boolean normalize) {
    // ip must be a ColorProcessor, or the cast throws ClassCastException.
    slices.add(split((ColorProcessor) ip, inventBlue, normalize));
  }

  public LBR(ImagePlus imp, boolean normalize) {
    ImageStack stack = imp.getStack();
    // One L, B, R stack for each stack slice, at the 0-based index slice - 1.
    for (int i = 1; i <= stack.getSize(); i++)
      slices.add(split((ColorProcessor) stack.getProcessor(i), Parameters.inventBlue, normalize));
  }

  private static ImageStack split(ColorProcessor rgb, boolean inventBlue, boolean normalize) {
    int[] pixels = (int[]) rgb.getPixels();
    float[] l = new float[pixels.length];
    float[] b = new float[pixels.length];
    float[] r = new float[pixels.length];
    for (int i = 0; i < pixels.length; i++) {
      // Unpacks ImageJ's packed RGB int: red in bits 16-23, green 8-15, blue 0-7.
      int red = (pixels[i] >> 16) & 0xff;
      int green = (pixels[i] >> 8) & 0xff;
      int blue = pixels[i] & 0xff;
      // For example, (200, 100, 60) gives lum 120, R 1.667, B 0.5 and L 0.47 when normalized.
      float lum = (red + green + blue) / 3f;
      // a black pixel has no colour: neutral ratios
      r[i] = lum > 0 ? red / lum : 1;
      // With inventBlue false this repeats the red ratio, so B equals R.
      b[i] = lum > 0 ? (inventBlue ? blue : red) / lum : 1;
      l[i] = normalize ? lum / 255 : lum;
    }
    int w = rgb.getWidth();
    int h = rgb.getHeight();
    ImageStack stack = new ImageStack(w, h);
    stack.addSlice("L", new FloatProcessor(w, h, l));
    stack.addSlice("B", new FloatProcessor(w, h, b));
    stack.addSlice("R", new FloatProcessor(w, h, r));
    return stack;
  }

  public int getNSlices() {
    return slices.size();
  }

  /**
   * 0-based index of the stack that getCurrentSlice and setSlice use; it is checked only when one
   * of them runs.
   */
  public void setSliceIdx(int idx) {
    sliceIdx = idx;
  }

  public ImageStack getCurrentSlice() {
    return slices.get(sliceIdx);
  }

  public ImageStack getSlice(int idx) {
    return slices.get(idx);
  }

  public void setSlice(ImageStack stack) {
    slices.set(sliceIdx, stack);
  }

  /**
   * @param title title of the image
   * @return the RGB image of the slices, whose L is on 0..1
   */
  public ImagePlus getRGBimg(String title) {
    // The size of the first stack serves for all; every stack must match it.
    ImageStack rgb = new ImageStack(slices.get(0).getWidth(), slices.get(0).getHeight());
    for (ImageStack slice : slices)
      rgb.addSlice(RGB2Img.stack2color(slice));
    return new ImagePlus(title, rgb);
  }
}
