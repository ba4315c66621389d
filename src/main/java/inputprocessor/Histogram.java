/*
 * Builds XChart category charts of islet-diameter counts, turns them into panels or bitmaps, and
 * saves them as PNG files under the OUTPUT_A folder. Each public chart method first stores its
 * counts, title and y-axis title in fields, and getChart then reads those fields, so a field set
 * by one call stays until the next call replaces it. Per-image charts take their title from the
 * last row of the islet output table. The summary panel takes its title from the mean and spread
 * of that table's valid rows. setInvalid and setValid rename a saved per-image PNG between its
 * plain and "_excl" names.
 */
package inputprocessor;

import ZalteTra.IsletParameters;
import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RicordiHistogram;
import ZalteTra.StrDefs;

import ij.IJ;
import ij.measure.ResultsTable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.knowm.xchart.BitmapEncoder;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.demo.charts.ExampleChart;

public class Histogram implements ExampleChart<CategoryChart> {
	/**
	 * Counts per diameter class, read by getChart. They stay null until a getHistogram call sets
	 * them.
	 */
	private int[] hRic;
	private int nImages;
	/**
	 * Size threshold shown in the x-axis title. With the no-argument constructor it stays 0.0,
	 * which the "#.0" pattern prints as ".0".
	 */
	private double thr;
	private String title;
	private String yAxisTitle;

	public Histogram(){	
	}
	
	public Histogram(int nImages, double thr) {
		super();
		this.nImages = nImages;
		this.thr = thr;
		this.title = "Histogram of Islet diameters";
	}		
		
	/**
	 * The y-axis title is fixed to "Frequency". Any title set earlier is replaced.
	 */
	public CategoryChart getHistogram(int[] hRic, String title){
		this.title = title;
		this.hRic = hRic;			
		this.yAxisTitle = "Frequency";
		return getChart();
	}	
	
	public CategoryChart getHistogram(int[] hRic, String title, String yAxisTitle){
		this.title = title;
		this.hRic = hRic;			
		this.yAxisTitle = yAxisTitle;
		return getChart();
	}
	
	public BufferedImage getHistogramBuffered(int[] histogram, String title){
		return getHistogramBuffered(histogram, title,"Frequency");
	}
	
	public BufferedImage getHistogramBuffered(int[] histogram, 
			String title, String yAxisTitle){
		CategoryChart chart = getHistogram(histogram, title, yAxisTitle);	
		return BitmapEncoder.getBufferedImage(chart);
	}
	
	/**
	 * Takes the last row of the table, so the table needs at least one row.
	 */
	private double getLastValueFromRT(ResultsTable rt, String col){
		
		int row = rt.size()-1;
		return rt.getValueAsDouble(rt.getColumnIndex(col), row);			
	}
	
	
	public BufferedImage getHistogramBuffered(IsletParameters islParams, 
			String filename, String yAxisTitle) throws IOException{
		
		// The islet count in the title is the sum of all class counts, e.g. counts {3, 5, 2} give
		// "10 islets".
		int[] histogram = islParams.hDiam;
		int islets = IntStream.of(histogram).sum();
		ResultsTable outputRT = islParams.getOutputRT();
		
		String title = filename+": "+Integer.toString(islets)+" islets";				
		
		double volEllIEQ = getLastValueFromRT(outputRT, "totIEQEll");
		double volSphIEQ = getLastValueFromRT(outputRT, "totIEQSph");
		// "%.0f" rounds to whole numbers, so 1234.6 prints as "1235 IE (prolate)".
		String t1 = ", "+String.format("%.0f IE (prolate) ",volEllIEQ) +String.format("%.0f IE (sphere)", volSphIEQ);
		title+=t1;
		
		CategoryChart chart = getHistogram(histogram, title, yAxisTitle);
		// Prefixing the input folder name makes the saved file
		// "<folder>_<filename>_histogram.png", the name that setInvalid and setValid expect.
		String fn=Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_"+filename;
		saveHistogram(histogram, fn, title);
		return BitmapEncoder.getBufferedImage(chart);
	}
	
	
	
	/**
	 * Summarises one column of the output table over the rows whose valid column holds exactly
	 * "y".
	 */
	private class IEQStats{
		
		private List<Double>ieq = new ArrayList<Double>();
		private double mean;
		private double meanSqr;
		private int nImages;
		private int nValid=0;
		
		public IEQStats(ResultsTable rt, String col){
			
			int colIndex;
			double[] x;
			colIndex = rt.getColumnIndex(col);
			x =rt.getColumnAsDoubles(colIndex);
			// nImages counts every value in the column, valid or not. nValid counts only the kept
			// rows.
			nImages = x.length;
			for (int i=0;i<rt.size();i++)
				if("y".equals(rt.getStringValue(StrDefs.RT_VALID, i))){
					ieq.add(x[i]);					
					nValid++;
				}
			// With no valid rows both averages fall back to 0.0, so the mean and std are reported
			// as 0.
			mean =ieq.stream()
					.mapToDouble(e -> e)
					.average()
					.orElse(0.0);			
			meanSqr = ieq.stream()
					.mapToDouble(e -> e*e)
					.average()
					.orElse(0.0);//mean of squares
		}


		public double getMean() {
			return mean;
		}
		
		/**
		 * Population standard deviation from the mean of squares minus the squared mean: the
		 * values 2 and 4 give sqrt(10 - 9) = 1.
		 */
		public double getStd(){		
			return Math.sqrt(meanSqr-mean*mean);
		}


		public int getNImages() {
			return nImages;
		}
		
		public int getNValid(){
			return nValid;
		}
		
	}
	
	public JPanel getHistogramPanel(IsletParameters islParams, 
			int[] hSum){				
							
		ResultsTable rt = islParams.getOutputRT();
		IEQStats ellStats = new IEQStats(rt, "totIEQEll");
		IEQStats sphStats = new IEQStats(rt, "totIEQSph");
		IEQStats islStats = new IEQStats(rt, StrDefs.RT_ISLET_NO);
				
		double ellIEQmean = ellStats.getMean();
		double ellIEQstd = ellStats.getStd();		
		
		double sphIEQmean = sphStats.getMean();
		double sphIEQstd = sphStats.getStd();
		
		int nValid = ellStats.getNValid();
		
		String t1 = String.format("%.0f",islStats.getMean())+"\u00B1"+String.format("%.0f",islStats.getStd())
		+" islets "+String.format("%.0f"+"\u00B1"+"%.0f",ellIEQmean,ellIEQstd) + " IE (prolate), "+
				String.format("%.0f"+"\u00B1"+"%.0f",sphIEQmean,sphIEQstd) + " IE (sphere) per image";

		// The total in the title is the outer nImages set by the two-argument constructor, not the
		// column length counted by IEQStats.
		String title = t1 + " (" +Integer.toString(nValid) + " of " + Integer.toString(nImages)+")";
		String yAxisTitle = "Frequency" + " (" +Integer.toString(nValid) + " of " + Integer.toString(nImages)+")";
		
		String fn =Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString();
		try {
			// The saved PNG shows hSum, the same histogram as the panel.
			saveHistogram(hSum, fn, title);
		} catch (IOException e) {
			// A failed save only shows an error, and the panel is still built and returned.
			IJ.error("Histogram not saved");
		}
		CategoryChart chart = getHistogram(hSum, title, yAxisTitle);
		return new XChartPanel<CategoryChart>(chart);						
	}
	
	/**
	 * Save a png of the histogram in the output folder.
	 *
	 * @param histogram
	 *            histogram of islet diameters
	 * @param filename
	 *            the filename
	 * @param title
	 *            the graph title
	 * @throws IOException
	 *             whenever an I/O error occurs opening the file
	 */
	public void saveHistogram(int[] histogram, String filename, String title) throws IOException{		
		saveHistogram(histogram, filename, title, "Frequency");
	}	
		
	/**
	 * Save a png of the histogram in the output folder.
	 *
	 * @param histogram
	 *            histogram of islet diameters
	 * @param filename
	 *            the filename
	 * @param title
	 *            the graph title
	 * @param yAxisTitle
	 * 			  the y axis title
	 * @throws IOException
	 *             whenever an I/O error occurs opening the file
	 */
	public void saveHistogram(int[] histogram,String filename,
			String title, String yAxisTitle) throws IOException{		
				
		// yAxisTitle is not passed on; the image is always drawn with "Frequency" on the y axis.
		BufferedImage image = getHistogramBuffered(histogram, title);
		// With a null filename the file is named after the input folder alone, e.g.
		// "<folder>_histogram.png".
		String fn;
		if(filename==null)
			fn = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_histogram.png";
		else
			fn = filename+"_histogram.png"; 
		String path = Paths.get(Parameters.getPath(Key.OUTPUT_A), fn).toString();
		// ImageIO.write returns false when no PNG writer is found, and this is turned into an
		// IOException with no message.
		boolean result = ImageIO.write(image, "png", new File(path));
		if(!result)
			throw new IOException();			
		
	}	
	
	/**
	 * Renames "<folder>_<filename>_histogram.png" to the "_excl" name. This matches files saved by
	 * the IsletParameters overload of getHistogramBuffered.
	 */
	public static void setInvalid(String filename){
		String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_";
		String old = prefix+filename+"_histogram.png";
		String newName = prefix+filename+"_histogram_excl.png";
		renameFile(old, newName);				
	}
	
	public static void setValid(String filename){
		String prefix = Paths.get(Parameters.getPath(Key.IN_ANALYSIS)).getFileName().toString()+"_";
		String old = prefix+filename+"_histogram_excl.png";
		String newName = prefix+filename+"_histogram.png";
		renameFile(old, newName);				
	}
	
	private static void renameFile(String old, String newName){
		Path oldName = Paths.get(Parameters.getPath(Key.OUTPUT_A), old);
		try{
			// Files.move without options fails if the target already exists or the source is
			// missing, and either case ends in the error dialog.
			Files.move(oldName,oldName.resolveSibling(newName));
		}catch(IOException e){
			IJ.error("Could not rename file");
		}
	}
	
	@Override
	public CategoryChart getChart() {

	   List<String> xData = RicordiHistogram.getRicordiLabels();

	   List<Double> yData = new ArrayList<Double>();
	   // A null hRic fails here, so getChart is usable only after a getHistogram call. The counts
	   // pair with the Ricordi labels by index.
	   for(int diam : hRic)
		   yData.add(Double.valueOf(diam));
	   // Locale.ENGLISH forces a dot as the decimal separator, e.g. a threshold of 25 shows as
	   // "25.0".
	   String thrs = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(thr);
	   String xTitle = new StringBuilder("Islet Diameter Range [\u00B5m] (islet size>").append(" ")
			  		.append(thrs).append('\u00B5').append('m')
			  		.append(")").toString();		   
	    // Create Chart
	   CategoryChart chart = new CategoryChartBuilder().title(title)
	   		.xAxisTitle(xTitle).yAxisTitle(yAxisTitle).build();					
	   chart.getStyler().setPlotContentSize(1.0);
		   
	   // Series
	   chart.addSeries("diameter", xData, yData);
	   chart.getStyler().setXAxisLabelRotation(45);
	   chart.getStyler().setLegendVisible(false);
	   
	   return chart;
	 }
}
