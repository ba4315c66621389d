package ZalteTra;

/**
 * Size filter of the islets, set by the pixel width and height and the optical magnification.
 */
public class ParticleFilter {

  private final double pixelWidth;
  private final double pixelHeight;

  public ParticleFilter(double pixelWidth, double pixelHeight, double magnification) {
    // Sizes in the specimen plane: a 6.5 um pixel at 10x magnification covers 0.65 um.
    this.pixelWidth = pixelWidth / magnification;
    this.pixelHeight = pixelHeight / magnification;
  }
}
