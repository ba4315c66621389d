/*
 * Runs two corrections on every RGB slice of an image in a background thread: a paraboloid
 * background correction, then colour normalisation. Each colour-normalised result is collected as
 * an ImagePlus in a list. When a save path has been set, the intensity-corrected image is saved as
 * PNG under "normalized/background" and the colour-normalised one under "normalized/color". Both
 * corrector settings are read from Parameters once, when the worker is built.
 */
package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.bgcorrector.BGCorrector;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;
import ZalteTra.util.RGB2Img;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * Creates a worker thread from a Swing Worker to normalize the image first for intensity background/light inhomogeneity (A) and then 
 * for colors(B).
 *
 */
public class ImageNormalizerWorker extends SwingWorker<List<ImagePlus>, Void>{
	
	private final ImagePlus img;
	private final BGCorrector bgCorrector;
	private final ColorCorrector colCorrector;		
	private List<ImagePlus> output = new ArrayList<ImagePlus>();
	private final int nSlices;
	/**
	 * Base folder for saved images. While it is null, nothing is written.
	 */
	private String path;
	
	
	public ImageNormalizerWorker(ImagePlus img){ 		
		if(img==null)
			throw new IllegalArgumentException("parameter img equal to null"); 		
		this.img = img;		
		bgCorrector = new ParaboloidCorrector(Parameters.bgRadius,
				Parameters.lightBackground, Parameters.bgPresmoothing, Parameters.imgBorder);
		colCorrector = new ColorCorrector();	
		nSlices = img.getNSlices();	
	}	
	
	public void setSavePath(String path){
		this.path = path;
	}

	private void saveImage(ImagePlus rgb){
				
		if(path!=null){
			Path dir = Paths.get(path, "normalized/background");		
			// If creating the folder fails, only a message is shown, and IJ.save is still
			// attempted.
			if(!Files.exists(dir)){
				try {
					Files.createDirectories(dir);
				} catch (IOException e) {					
					IJ.showMessage("<html>Could not create directory<br>for intenzity-normalized images</html>");
				}
			}			
			// The suffix "_I" marks the intensity-corrected image, and "_C" in saveColorNormalize
			// marks the colour-normalised one.
			String fn = rgb.getTitle()+"_I.png";
			IJ.save(rgb,Paths.get(dir.toString(),fn).toString());
		}else
			throw new IllegalStateException("Save path for normalized images not defined");
	}
	
	private void saveColorNormalize(ImageStack image,String filename){
			
		if(path!=null){
			Path dir = Paths.get(path, "normalized/color");		
			if(!Files.exists(dir)){
				try {
					Files.createDirectories(dir);
				} catch (IOException e) {					
					IJ.showMessage("<html>Could not create directory<br>for color-normalized images</html>");
				}
			}
			// The normalised channels are a stack, so they are merged back into one colour image
			// before saving.
			ImagePlus img = new ImagePlus(filename,RGB2Img.stack2color(image));
			//save imageplus not imagestack
			String fn = filename+"_C"+".png";
			IJ.save(img,Paths.get(dir.toString(),fn).toString());		
		}
	}
	
	public List<ImagePlus> getResult(){
		return output;
	}
	
	@Override
	protected List<ImagePlus> doInBackground() throws Exception {
		boolean normalize = false;
		ImageStack input = img.getStack();	
		String[] labels = input.getSliceLabels();
		synchronized(output){
			for(int idx =0;idx<nSlices && !isCancelled();idx++){
				
				// The cast requires RGB slices. Any other slice type fails with a
				// ClassCastException, which get() in done reports.
				LBR lbr = bgCorrector.correct((ColorProcessor)input.getProcessor(idx+1));				
				// labels is indexed from 0, while stack processors are indexed from 1, so
				// labels[idx] names slice idx+1.
				ImagePlus img = lbr.getRGBimg(labels[idx]);
				
				// The corrected image is wrapped into a new LBR here, so colour normalisation
				// works on the background-corrected data.
				LBR normalizedLbr = new LBR(img, normalize);
				ImageStack result = colCorrector.normalize(normalizedLbr);
				//save the images
				if(path!=null){
					saveImage(img);
					saveColorNormalize(result, labels[idx]);
				}
				
				ImagePlus out = new ImagePlus(input.getSliceLabel(idx+1), result);
				output.add(out);
				if(Parameters.showNormalized){
					ImageProcessor ip =RGB2Img.stack2color(result);
					// Replaces the slice of the input stack in place with the colour-normalised
					// version.
					input.setProcessor(ip, idx+1);
					img.setStack(input);		
				}									
			}
		}
		
		return output;
	}
	@Override
	protected void done() {
		try {
			get();			
		} catch (InterruptedException |  ExecutionException | CancellationException e) {
			// get() throws CancellationException after cancel, and this case alone is not printed.
			if(!(e instanceof CancellationException))//cancellation is expected
				e.printStackTrace();						
		}				
	}
}
