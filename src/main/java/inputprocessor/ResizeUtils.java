package inputprocessor;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.gui.Roi;

import java.awt.Rectangle;

/**
 * Sizes of images subsampled by Parameters.xSSampling and ySSampling.
 */
public class ResizeUtils {

	/**
	 * @return the largest area from the origin whose sides are multiples of the sampling factors
	 */
	public static Roi getSubsamplingRoi(ImagePlus img, int xSampling, int ySampling) {
		// Floors to multiples: width 1001 with factor 4 gives 1000.
		return new Roi(0, 0, img.getWidth() / xSampling * xSampling,
				img.getHeight() / ySampling * ySampling);
	}

	/**
	 * @return the size of the image, subsampled when resize is true
	 */
	public static Rectangle getDims(ImagePlus img, boolean resize) {
		if (!resize)
			return new Rectangle(img.getWidth(), img.getHeight());
		// Floors too, so these are the subsampling ROI's sides divided by the factors.
		return new Rectangle(img.getWidth() / Parameters.xSSampling,
				img.getHeight() / Parameters.ySSampling);
	}
}
