/*
 * Runs the analysis command. A dialog takes the image folder, output folder and classifier file,
 * and each is stored in Parameters. The folder's images are read into one RGB stack, titled by the
 * folder's name, and shown. The serialized Weka classifier is then loaded, and an AnalyzerWorker
 * is started on the stack in analysis mode. An empty folder or an unreadable classifier shows an
 * ImageJ error and ends the command.
 */
package ZalteTra;

import genex.lib.imagereader.FileImgReader;
import genex.lib.imagereader.ImageReader;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

import inputprocessor.AnalyzerWorker;

import java.io.File;

import weka.classifiers.AbstractClassifier;
import weka.core.SerializationHelper;

/**
 * The ImageJ command Plugins > ZalteTra > ZalteTra Analysis: asks for the image folder, the output
 * folder and the classifier, shows the folder's images as one RGB stack and analyses it.
 */
public class ZalteTraPlugin implements PlugIn {

  @Override
  public void run(String arg) {
    GenericDialog gd = new GenericDialog(StrDefs.PANE_TITLE);
    gd.addDirectoryField(StrDefs.INPUT_FOLDER_A, Parameters.getPath(Key.IN_ANALYSIS));
    gd.addDirectoryField(StrDefs.OUTPUT_FOLDER_A, Parameters.getPath(Key.OUTPUT_A));
    gd.addFileField(StrDefs.CLASSIFIER_READ, Parameters.getPath(Key.CLASSIFIER_NAME));
    gd.showDialog();
    if (gd.wasCanceled())
      return;
    // Values come back in the order the fields were added. They are stored before anything is
    // read, so getData below sees the new folder and the entered paths are kept even when a later
    // step fails.
    Parameters.setPath(Key.IN_ANALYSIS, gd.getNextString());
    Parameters.setPath(Key.OUTPUT_A, gd.getNextString());
    Parameters.setPath(Key.CLASSIFIER_NAME, gd.getNextString());

    ImageReader reader = new FileImgReader.Builder(Parameters.getData(Key.IN_ANALYSIS))
        .getByImage(true)
        .build();
    ImageStack stack = null;
    for (ImagePlus image = reader.getImage(); image != null; image = reader.getImage()) {
      // The first image fixes the stack's size; addSlice rejects a later image of another size.
      if (stack == null)
        stack = new ImageStack(image.getWidth(), image.getHeight());
      // Converting makes every slice a ColorProcessor, whatever the file's type.
      stack.addSlice(image.getTitle(), image.getProcessor().convertToRGB());
    }
    if (stack == null) {
      IJ.error(StrDefs.SEL_IMG_FOLDER);
      return;
    }
    ImagePlus img = new ImagePlus(new File(Parameters.getPath(Key.IN_ANALYSIS)).getName(), stack);
    img.show();

    AbstractClassifier classifier;
    try {
      // This is loaded after the stack is shown, so a bad classifier file leaves the image open.
      classifier = (AbstractClassifier) SerializationHelper.read(Parameters.getPath(Key.CLASSIFIER_NAME));
    } catch (Exception e) {
      IJ.error(StrDefs.SEL_EXISTING);
      return;
    }
    new AnalyzerWorker(img, classifier, RunningMode.ANALYSIS).execute();
  }
}
