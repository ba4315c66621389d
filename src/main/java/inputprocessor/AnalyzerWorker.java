package inputprocessor;

import ZalteTra.IsletParameters;
import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.ParticleFilter;
import ZalteTra.RunningMode;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;
import ZalteTra.util.RGB2Img;
import ZalteTra.util.ResultWriter;
import ZalteTra.util.RiccordiCSV;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.Overlay;
import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.filter.Binary;
import ij.process.ImageProcessor;

import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.XChartPanel;

import segmentation.WekaGCSegmenter;

import weka.classifiers.AbstractClassifier;

/**
 * <br>This class creates a worker thread to analyze the images, i.e.
 * perform the segmentation and label the components with appropriate Rois.
 * In <b>ANALYSIS</b> mode the islet parameters of the whole stack are evaluated
 * and a histogram of the islet diameters is shown.
 */
public class AnalyzerWorker extends SwingWorker<ImagePlus, Void>{
	ImagePlus result;
	private final ImagePlus img;
	private ImageStack stackOut; 
	private final BGCorrector bgCorrector = new ParaboloidCorrector(Parameters.bgRadius,Parameters.lightBackground,
			Parameters.bgPresmoothing, Parameters.imgBorder);
	private final ColorCorrector colCorrector = new ColorCorrector();
	private final ParticleFilter filter = new ParticleFilter(Parameters.dXpixNorm, Parameters.dXpixNorm, Parameters.optMagnif);
	private final int nSlices;
	/**
	 * Null when built through the two-argument constructor; doInBackground then treats each slice
	 * of the input image as already segmented.
	 */
	private AbstractClassifier classifier;
	private final int width;
	private final int height;
	private int[] histRic;
	private final RunningMode mode;
	private int cnt=0;
	private ImageCanvas canvas;
	
	public AnalyzerWorker(ImagePlus img, AbstractClassifier classifier, RunningMode mode){		
		if(img==null)
			throw new IllegalArgumentException("input parameter equal to null");		
		this.img = img;
		width = img.getWidth();
		height = img.getHeight();
		this.stackOut = new ImageStack(width, height);		
		this.classifier = classifier;
		this.mode = mode;
		this.nSlices = img.getNSlices();
		// The shared ImageJ results table is reused when present, so rows from earlier runs stay
		// until doInBackground resets it.
		ResultsTable rt = ij.plugin.filter.Analyzer.getResultsTable();
		if(rt==null)
			rt = new ResultsTable();
		rt.setDefaultHeadings();
		ij.plugin.filter.Analyzer.setResultsTable(rt);
		// The CSV header is written once per worker, before any slice rows.
		if(mode == RunningMode.ANALYSIS)
			RiccordiCSV.csvWriteHeader();				
	}
	
	public AnalyzerWorker(ImagePlus img, RunningMode mode){
		this(img, null, mode);		
	}
	
	/**
	 * Set default calibration of image in [microns].
	 *
	 * @param pw the pixel width in microns
	 * @param magnification the magnification
	 * @return the calibration in [microns]
	 */
	private Calibration setCalibration(double pw, double magnification){
		Calibration cal = new Calibration();
		cal.setUnit("\u00b5m");
		// Pixel size in microns is the pixel width divided by magnification, e.g. 6.45 / 10 =
		// 0.645 µm per pixel.
		cal.pixelWidth = pw/magnification;	
		cal.pixelHeight = pw/magnification;
		return cal;
	}
	
	
	
	@Override
	protected ImagePlus doInBackground() throws Exception {
		boolean normalize = false;
		ImageStack stackIn =img.getStack();
		Overlay overlay = new Overlay();
		img.setOverlay(overlay);
		ImagePlus segmented;
		
		Calibration cal = setCalibration(Parameters.dXpixNorm, Parameters.optMagnif);
		IsletParameters islParams = new IsletParameters(cal, Parameters.thrDiam);
		ResultsTable rt = ij.plugin.filter.Analyzer.getResultsTable();
		if(rt == null)
			rt = new ResultsTable();
		rt.reset();
		rt.setDefaultHeadings();
		Binary filler = new Binary();
		filler.setup("fill holes", null);
		
		// Slices are 1-based in ImageStack, hence idx+1; cancellation is only checked between
		// slices.
		for(int idx=0;idx<nSlices && !isCancelled();idx++){
			if(classifier!=null){
				LBR lbr = new LBR(stackIn.getProcessor(idx+1), Parameters.inventBlue, normalize);	
				lbr = bgCorrector.correct(lbr);
				
				ImageStack result = colCorrector.normalize(lbr);							
				ImagePlus normalized = new ImagePlus(stackIn.getSliceLabel(idx+1), result);
				
				ImageProcessor ip =RGB2Img.stack2color(result);
				if(Parameters.showNormalized){
					// Overwrites the input slice with the normalized colour image, so the shown
					// stack no longer holds the raw data.
					stackIn.setProcessor(ip, idx+1);
					img.setStack(stackIn);
				}
				//Segmentation
				WekaGCSegmenter segmenter = new WekaGCSegmenter(classifier, width, height);
				segmented = segmenter.getSegmentationOfFloatStack(normalized);				
			}else{
				// Without a classifier the input image is the segmentation, read at slice idx+1.
				img.setSliceWithoutUpdate(idx+1);
				segmented = img;						
			}			
			segmented.setCalibration(cal);
			ImageProcessor ips = segmented.getProcessor();			
			// Inverts in place before filling holes, so that the islets (255) become the foreground
			// that fill holes expects, black unless Prefs.blackBackground; swapping these two steps
			// changes which regions get filled.
			if(!Prefs.blackBackground)
				ips.invert();
			filler.run(ips);
			// The output stack keeps the same processor that was inverted and filled, not a copy.
			stackOut.addSlice(segmented.getTitle(),ips);
			
			ResultWriter.saveImage(segmented, Key.OUTPUT_A);
			//Evaluate ROIs			
			RoiGetter roiGetter = new RoiGetter(segmented, overlay, Parameters.thrDiam, idx+1);
			roiGetter.getRois();	
			// Per-slice parameters are evaluated only when the results table has rows after the
			// ROIs are collected.
			if(rt.getCounter()>0){
				islParams.paramsEval(idx);
				histRic = islParams.hDiam;//histogram only for last slice
				
				ResultWriter.csvWrite(RiccordiCSV.csvCellProcessors(),
					RiccordiCSV.csvData(segmented.getTitle(),null,null,true));
			}
		}
		// In ANALYSIS mode the whole-stack evaluation replaces the last per-slice histogram.
		if(mode == RunningMode.ANALYSIS &&rt.getCounter()>0){
			islParams.paramsEval();
			histRic = islParams.hDiam;
		}
		return new ImagePlus(img.getTitle(),stackOut);
	}					
	
	@Override
	protected void done(){
		try {
			// get() rethrows any exception from doInBackground as ExecutionException, which is
			// only printed here.
			result = get();
			
			if(mode == RunningMode.ANALYSIS){
				// A null histogram means no slice ever produced results-table rows.
				if(histRic != null){
					final CategoryChart chart = new Histogram().getHistogram(histRic, "Histogram of Islet diameters");	  
					// done() runs on the event dispatch thread, where SwingWrapper.displayChart cannot be
					// used, as it waits for that thread
					JFrame h = new JFrame();
					h.add(new XChartPanel<CategoryChart>(chart));
					h.pack();
					h.setTitle("Histogram");
					// Forwards key presses in the histogram window to the ImageJ main window.
					h.addKeyListener(IJ.getInstance());
					h.setVisible(true);		
					WindowManager.addWindow(h);
				}else{
					IJ.error("No islets found, check threshold");
				}
			}	
		} catch (InterruptedException | ExecutionException e) {		
			e.printStackTrace();
		}
	}
	
	public ImagePlus getSegmented(){
		return this.result;
	}
	
	public int[] getHistogram(){
		return histRic;
	}
	
}
