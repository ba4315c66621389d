package inputprocessor;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;
import ZalteTra.util.DataAccess;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.Roi;

import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * The Class GTReader load the segmented images from the 
 * specified user folder.
 */
public class GTReader extends SwingWorker<ImagePlus, Void>{
	
	/** The width of resized image */
	private int wr;
	
	/** The height of resized image */
	private int hr;
	
	/** The ground truth reader */
	private ImageReader gtReader;
	
	/** The gt resized. */
	private ImagePlus gtResized=  new ImagePlus();
	
	/** The stack. */
	private ImageStack stack;
		
	private ImagePlus gtImage;
	
	private StackUtils sUtils;
	
	private boolean resize = false;		
	
	Roi processingArea = null;
	
	
	/**
	 * Instantiates a new gT reader.
	 *
	 */
	public GTReader(boolean resize){		
		setup(resize, Parameters.getData(Key.GT_DIR));
	}
	
	/**
	 * Instantiates a new gT reader.
	 *
	 */
	public GTReader(boolean resize, DataAccess gtAccess){		
		setup(resize, gtAccess);
	}
	
	
	
	/**
	 * Setup the folder and the image reader
	 *
	 * @param resize if true resizes the input image
	 * @param gtAccess path where the GT is saved
	 */
	private void setup(boolean resize, DataAccess gtAccess){				
		gtResized.setTitle(new File(gtAccess.getPath()).getName());
		this.resize = resize;
		boolean getByImage = true;
		gtReader = new FileImgReader.Builder(gtAccess)
				.getByImage(getByImage)
				.build();

		// The first image is read only to fix the output size and the subsampling ROI; reset
		// rewinds the reader so doInBackground starts again at the first image.
		gtImage = gtReader.getImage();			
		gtReader.reset();
		if(gtImage!= null){									
			if(resize)
				processingArea = ResizeUtils.getSubsamplingRoi(gtImage, Parameters.xSSampling, Parameters.ySSampling);
			//entire image in case processingArea == null
			Rectangle bounds = ResizeUtils.getDims(gtImage, resize);		
			wr = (int)bounds.getWidth();
			hr = (int)bounds.getHeight();
			sUtils = new StackUtils(processingArea, resize, wr,hr);
		}
		// When no image was found, wr and hr stay 0 and the stack is created with zero size.
		stack = new ImageStack(wr, hr);
	}
	
	/**
	 * Returns gt stack.
	 *
	 * @return GT stack
	 */
	public ImagePlus getGT(){		
		// Calls done() directly, so errors from the background run are reported again on this
		// call.
		done();
		return gtResized;	
	}
	
		
	@Override
	protected ImagePlus doInBackground() throws Exception {
		while((gtImage = gtReader.getImage())!=null){
			if(isCancelled())
				return null;
			
			// Ground truth must be 8-bit grayscale; any other type stops the whole read.
			if(gtImage.getType() != ImagePlus.GRAY8)
				throw new IllegalArgumentException(StrDefs.RGB_GT_WARN1
						+gtImage.getTitle()+StrDefs.RGB_GT_WARN2);

			if(resize)
				gtImage.setProcessor(sUtils.resize(gtImage));			

			stack.addSlice(gtImage.getTitle(), gtImage.getProcessor());
			// The stack is reassigned after each slice so gtResized always reflects the slices
			// read so far.
			gtResized.setStack(stack);			
		}
		return gtResized;
	}
	
	@Override
	protected void done() {
		try {
			get();
		} catch (InterruptedException | ExecutionException | IllegalArgumentException e) {
			// Only an IllegalArgumentException thrown inside doInBackground reaches here as the
			// cause of an ExecutionException and is shown to the user; all other failures are
			// printed.
			Throwable cause = e.getCause();
			if(cause instanceof IllegalArgumentException){		
				IJ.showMessage(cause.getMessage());
			}else {
				e.printStackTrace(); 
			}
		}
	}
}
