package inputprocessor;

import ij.ImagePlus;
import ij.Prefs;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.Analyzer;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

/**
 * Finds the islets of a binary segmentation: one row an islet, in pixels and with its slice, in
 * the ImageJ results table, and its outline in the overlay at that slice. Islets whose equivalent
 * diameter is not larger than thrDiam (in the image's calibrated unit) are left out.
 */
public class RoiGetter {

	private final ImagePlus segmented;
	private final Overlay overlay;
	private final double thrDiam;
	private final int slice;

	public RoiGetter(ImagePlus segmented, Overlay overlay, double thrDiam, int slice) {
		this.segmented = segmented;
		this.overlay = overlay;
		this.thrDiam = thrDiam;
		this.slice = slice;
	}

	public void getRois() {
		ImageProcessor ip = segmented.getProcessor();
		// the foreground of ImageJ's binary images
		int fg = Prefs.blackBackground ? 255 : 0;
		// Selects only foreground pixels for the particle analyzer.
		ip.setThreshold(fg, fg, ImageProcessor.NO_LUT_UPDATE);
		// thrDiam is in calibrated units; the analysis runs in pixels.
		double thrPixels = thrDiam / segmented.getCalibration().pixelWidth;
		ResultsTable rt = Analyzer.getResultsTable();
		ParticleAnalyzer analyzer = new ParticleAnalyzer(ParticleAnalyzer.SHOW_NONE,
				Measurements.AREA | Measurements.CENTROID | Measurements.ELLIPSE, rt,
				Math.PI / 4 * thrPixels * thrPixels, Double.POSITIVE_INFINITY) {
			@Override
			protected void saveResults(ImageStatistics stats, Roi roi) {
				// slice and overlay qualified: ParticleAnalyzer has fields of these names
				super.saveResults(stats, roi);
				// 1-based slice, by which IsletParameters picks each image's rows.
				rt.addValue("Slice", RoiGetter.this.slice);
				// a copy, as the analyzer reuses the outline's points for the next islet
				Roi outline = (Roi) roi.clone();
				// Ties the outline to its stack slice, so it shows only there.
				outline.setPosition(RoiGetter.this.slice);
				RoiGetter.this.overlay.add(outline);
			}
		};
		// measured on an uncalibrated view, so the rows are in pixels
		analyzer.analyze(new ImagePlus(segmented.getTitle(), ip), ip);
		// Rows stay in the shared results table, so successive slices accumulate there.
		ip.resetThreshold();
	}
}
