package ZalteTra.bgcorrector;

import ZalteTra.Parameters;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.gui.Roi;
import ij.plugin.filter.BackgroundSubtracter;
import ij.process.Blitter;
import ij.process.ColorProcessor;
import ij.process.FloatBlitter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

import java.awt.Rectangle;

import rgbstats.BkgMean;

	/**
	 * Each slice is divided by its rolling-ball paraboloid background, which is estimated on the
	 * interior only, skipping an edge-wide border.
	 */
	public class ParaboloidCorrector  implements BGCorrector {


	  private BackgroundSubtracter subtracter;

	  private final double radius;

	  private final boolean lightBackground;

	  /* presmoothing prior to background estimation */
	  private boolean doPresmooth = true;

	  /* non-ROI edge width */
	  private int edge;

	  public ParaboloidCorrector(double radius, boolean lightBackground) {
	    subtracter = new BackgroundSubtracter();
	    this.radius = radius;
	    this.lightBackground = lightBackground;
	    this.edge = 0;
	  }

	  public ParaboloidCorrector(double radius, boolean lightBackground,
	                                                 boolean doPresmooth, int nonROIEdge) {
	    this(radius, lightBackground);
	    this.doPresmooth = doPresmooth;
	    this.edge = nonROIEdge;
	  }

	  /**
	   * Returns the non-border pixels of the image
	   * @param ip the image processor
	   * @param edge border width
	   * @return    crop of the non-border pixels
	   */
	  private FloatProcessor getTrimmed(ImageProcessor ip, int edge) {
	      if (edge > 0) {
	        int w = ip.getWidth();
	        int h = ip.getHeight();
	        // This needs w and h greater than 2*edge; otherwise the ROI has zero or negative size.
	        ip.setRoi(new Roi(new Rectangle(edge, edge, w - 2*edge, h-2*edge)));
	      }
	      return (FloatProcessor) ip.crop();
	  }

	  /**
	   * Copy bits of src to dest with specified offset, op
	   * @param dest
	   * @param src
	   * @param edge offset of src within dest
	   * @param op blitter mode
	   */
	  private void blitter(FloatProcessor dest, FloatProcessor src, int edge, int op) {
	      FloatBlitter fb = new FloatBlitter(dest);
	      // Pasting at (edge, edge) puts the trimmed estimate back at its original position, so
	      // the border keeps the raw intensities.
	      fb.copyBits(src, edge, edge, op);
	  }

	  /**
	   * Estimates the rolling-ball background of the first slice
	   * and divides the slice by it
	   * @param stack single-slice lbr image
	   * @return corrected stack
	   */
	  private ImageStack process(ImageStack stack) {
	    final boolean createBackground = true;
	    final boolean useParaboloid = true;
	    final boolean correctCorners = true;

	    // The first processor of each slice must already be a FloatProcessor, because it is cast
	    // for the DIVIDE blit; it is changed in place.
	    ImageProcessor l = stack.getProcessor(1);
	    // The duplicate keeps the estimation from overwriting the image that is about to be
	    // divided.
	    FloatProcessor bkg = (FloatProcessor) l.duplicate().convertToFloat();

	    // Derive ROI of the background (avoid the boundary)
	    FloatProcessor bkgRoi = getTrimmed(bkg, edge);

	    // replace bkgRoi by its background estimate
	    subtracter.rollingBallBackground(bkgRoi, radius,
	        createBackground, lightBackground, correctCorners, doPresmooth, useParaboloid);

	    // move from the roi to the original
	    blitter(bkg, bkgRoi, edge, Blitter.COPY);

	    // avoid division by zero
	    bkg.add(1.e-8);

	    // Correct the image
	    blitter((FloatProcessor) l, bkg, 0, Blitter.DIVIDE);
	    return stack;
	  }

	  @Override
	  public LBR correct(LBR lbr) {
	    int nSlices = lbr.getNSlices();
	    for (int i = 0; i < nSlices; i++) {
	      lbr.setSliceIdx(i);
	      lbr.setSlice(process(lbr.getCurrentSlice()));
	    }
	    return lbr;
	  }


	  /**
	   * Correction of an RGB image using the LBR class
	   * @param rgb
	   * @return corrected lbr object
	   */
	  public LBR correct(ColorProcessor rgb) {

	    /* Split RGB lbr - keep (for now) blue and illumination */
	    final boolean normalize = false;

	    // remember mean background intensity
	    BkgMean bkgMean = new BkgMean(rgb);

	    ImageStack stack;
	    LBR lbr = new LBR(rgb, Parameters.inventBlue, normalize);
	    double factor;
	    // The factor is taken before correction; for example, a background mean of 204 gives 0.8.
	    // After division the background sits near 1, so multiplying by the factor restores that
	    // level.
	    factor = bkgMean.getMean(lbr.getSlice(0)) / 255.;

	    // Correct independently on the channel (FloatProcessors)
	    lbr = correct(lbr);
	    stack = lbr.getSlice(0);

	    // Scale the first slice by the background factor
	    FloatProcessor proc = (FloatProcessor) stack.getProcessor(1);
	    proc.multiply(factor);
	    stack.setProcessor(proc, 1);

	    // This runs after the factor scaling, so the cap on L*R applies to the rescaled L.
	    scaleRed(stack);

	    // replace corrected image within corrected lbr Object
	    lbr.setSliceIdx(0);
	    lbr.setSlice(stack);
	    return lbr;
	  }

	  /**
	   * Scales L down when the maximum of L*R exceeds 1
	   */
	  private void scaleRed(ImageStack lbrSlice) {

	    ImageProcessor L = lbrSlice.getProcessor(1);
	    // A duplicate is used so that the product does not overwrite the R channel.
	    ImageProcessor Rr = lbrSlice.getProcessor(3).duplicate();
	    FloatBlitter blitter = new FloatBlitter( (FloatProcessor) Rr);
	    // multiply red by L
	    blitter.copyBits(L, 0, 0, Blitter.MULTIPLY);

	    ImageStatistics stats = Rr.getStatistics();
	    double max = stats.max;
	    if (max > 1) {
	      // Since max > 1 here, 1/max is below 1 and always wins the min, so L*R peaks at exactly
	      // 1; a max of 2.5 scales L by 0.4.
	      L.multiply(Math.min(1./max, 1.1));
	    }
	  }
	}
