package inputprocessor;

import ij.ImagePlus;
import ij.gui.Roi;
import ij.process.ImageProcessor;

/**
 * Crops images to a processing area and resizes them, with no interpolation, so that no new
 * grey levels appear.
 */
public class StackUtils {

	private final Roi area;
	private final boolean resize;
	private final int width;
	private final int height;

	/**
	 * @param area processing area, or null for the whole image
	 * @param resize resize or keep the size
	 * @param width width after resizing
	 * @param height height after resizing
	 */
	public StackUtils(Roi area, boolean resize, int width, int height) {
		this.area = area;
		this.resize = resize;
		this.width = width;
		this.height = height;
	}

	public ImageProcessor resize(ImagePlus img) {
		ImageProcessor ip = img.getProcessor();
		// Without resizing, the image's own processor is returned, not a copy, and the area is
		// ignored.
		if (!resize)
			return ip;
		ip.setRoi(area);
		// crop makes a new processor, so img is left as it was.
		ip = ip.crop();
		// Nearest neighbour keeps the label grey levels intact.
		ip.setInterpolationMethod(ImageProcessor.NONE);
		return ip.resize(width, height);
	}
}
