package ZalteTra;

import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.DataAccess;

import genex.lib.parameters.JPreferencesStorage;
import genex.lib.parameters.ParamStorage;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Static fields initialize top to bottom, so storage must be declared before the fields that read
 * from it, and fileData before the static block that fills it.
 */
@SuppressWarnings("FieldMayBeFinal")
public class Parameters {

  /* -- IO -- */

  // data file storage
  public Map<Key, DataAccess> map = new HashMap<>();

  // stores paths, patterns and parameters between sessions
  public static ParamStorage storage = new JPreferencesStorage();

  // microscope params filename
  // the image files named as this are not considered for input
  public static String imageParameters = "inicamera.txt";


  /* -- boolean general parameters -- */

  // training / analysis mode switch
  public static boolean training = false;

  // resize images on read
  public static boolean resizeOnRead = false;

  // is test?
  public static boolean test = false;

  // Use blue instead of red (experimental!!)
  public static boolean inventBlue = true;

  // Presmooth image prior to background correction
  public static boolean bgPresmoothing = true;

  // Light or dark background
  public static boolean lightBackground = true;

  // Perform normalization
  public static boolean performNormalization = true;

  // Show normalized image
  public static boolean showNormalized = true;

  // save normalized image
  public static boolean saveNormalized = true;

  // Show overlaid image
  public static boolean showOverlay = true;

  // Check (in GUI) for the option to overwrite Classifier
  public static boolean classifierOwriteCheck = true;

  // Will to overwrite an existing classifier confirmed by user
  public static boolean classifierConfirmed = false;

  // Name of ground truth file can be inferred from the name of image file
  public static boolean gtFromImageName = false;

  // Are images and Labels in the same dir?
  public static boolean useSingleDir = true;

  // Use classifier or simplified algorithm
  public static boolean useClassifier = true;


  /* -- coordinate sampling -- */

  // X-direction subsampling factor
  public static int xSSampling = 4;

  // Y-direction subsampling factor
  public static int ySSampling = 4;


  /* -- image boundary -- */

  public static int imgBorder = 1;

  /* -- background-estimation parameters -- */

  // rolling ball radius
  public static double bgRadius = 80.0 / xSSampling;

  // minimum value on a subsampled grid
  public static double minVal = 0.2;

  // initial value for finding maximum / minimum
  public static double topvals = 0.1;

  // number of bins for histograms
  public static int nBins = 100;

  // Method for finding maximum / minimum in the histograms
  public static ColorCorrector.BGPixMethod bgMethod = ColorCorrector.BGPixMethod.MAX;


  /* -- ricordi classification -- */

  public static int ricordiNBins = 15;

  /**
   * With ricordiNBins, 15 bins of width 50 span 0 to 750, which matches the 15 lower bounds in
   * isletX.
   */
  public static int ricordiBinWidth = 50;


  /* -- spatial calibration  -- */

  // optical magnification
  public static double optMagnif = 1.0;

  // pixel size
  public static double dXpixNorm = storage.getDouble(Key.PIXSIZE) > 0 ?
                    storage.getDouble(Key.PIXSIZE) : 1.;

  /**
   * A stored value of zero or less falls back to 0, while the pixel size above falls back to 1.
   */
  public static double thrDiam = storage.getDouble(Key.THRDIAM) > 0 ?
                    storage.getDouble(Key.THRDIAM) : 0;


  /* -- operator info -- */

  public static String operator = !storage.getString(Key.OPERATOR).equals("") ?
                    storage.getString(Key.OPERATOR) : "operator";

  /**
   * Unlike operator, note is not read from storage, so it starts as "note" in every session.
   */
  public static String note = "note";



  /* -- xmap elements -- */

  public static int isletX[] = {0, 50, 100, 150, 200, 250, 300, 350, 400, 450, 500,
                                                550, 600, 650, 700};

  /**
   * These are R, G, B triples in the range 0..255: tp is pure red, tn pure blue, fp white and fn
   * pure green.
   */
  public static int tp[] = {255, 0, 0};
  public static int tn[] = {0, 0, 255};
  public static int fp[] = {255, 255, 255};
  public static int fn[] = {0, 255, 0};


  /* -- initializations -- */

  // initialize data chooser for start-up
  private static Map<Key, DataAccess> fileData = new HashMap<>();
  static {
    // Input paths
    String traindir = storage.getDir(Key.IN_TRAINING);
    String trainpattern = storage.getPattern(Key.IN_TRAINING);
    String analdir = storage.getDir(Key.IN_ANALYSIS);
    String analpattern = storage.getPattern(Key.IN_ANALYSIS);
    String evaldir = storage.getDir(Key.IN_EVAL);
    String evalpattern = storage.getPattern(Key.IN_EVAL);

    // Output, validation and label paths
    String outdir = storage.getDir(Key.OUTPUT_A);
    String owritepattern = storage.getPattern(Key.OUTPUT_A);
    // The stored output pattern read above is replaced, so the output pattern always starts as
    // "seg".
    owritepattern = "seg";
    String valsdir = storage.getDir(Key.VALIDATION);
    String valpattern = storage.getPattern(Key.VALIDATION);
    String labeldir = storage.getDir(Key.GT_DIR);
    String labelpattern = storage.getPattern(Key.GT_DIR);

    // Classifier
    String cfr = storage.getFile(Key.CLASSIFIER_NAME, "classifier.model");
    // When nothing is stored, both classifier entries default to the same file name.
    String ocfr = storage.getFile(Key.OLD_CLASSIFIER_NAME, "classifier.model");

    // Only keys put here can be used with the accessors below; for any other key, fileData.get
    // returns null and the call throws a NullPointerException.
    fileData.put(Key.IN_TRAINING, new DataAccess(traindir, trainpattern));
    fileData.put(Key.IN_ANALYSIS, new DataAccess(analdir, analpattern));
    fileData.put(Key.IN_EVAL, new DataAccess(evaldir, evalpattern));
    fileData.put(Key.GT_DIR, new DataAccess(labeldir, labelpattern));
    fileData.put(Key.OUTPUT_A, new DataAccess(outdir, owritepattern));
    fileData.put(Key.VALIDATION, new DataAccess(valsdir, valpattern));
    fileData.put(Key.CLASSIFIER_NAME, new DataAccess(cfr));
    fileData.put(Key.OLD_CLASSIFIER_NAME, new DataAccess(ocfr));

    // Groundtruth
    GT.map.put(GT.BG, 0);
    // The grey levels 0, 255 and 127 must stay in step with those listed in StrDefs.RGB_GT_WARN2
    // and LABEL_PATH_TOOLTIP.
    GT.map.put(GT.ISL, 255);
    GT.map.put(GT.EXO, 127);
    // Only EXO and ISL get a colour; BG has no entry in GT.color.
    GT.color.put(GT.EXO, Color.BLUE);
    GT.color.put(GT.ISL, Color.GREEN);
  }




  /* -- Parameters stuff -- */
  public static String getPath(Key key) {
    return fileData.get(key).getPath();
  }

  /**
   * This updates the in-memory entry and also persists the path, so it survives into the next
   * session.
   */
  public static void setPath(Key key, String path) {
    fileData.get(key).setPath(path);
    storage.setDir(key, path);
  }

  public static DataAccess getData(Key key) {
    return fileData.get(key);
  }

  public static String getPattern(Key key) {
    return fileData.get(key).getPattern();
  }

  /**
   * Filters are kept in memory only and are never written to storage.
   */
  public static void setFilter(Key key, FileNameExtensionFilter filter) {
    fileData.get(key).setFilter(filter);
  }

  public static FileFilter getFilter(Key key) {
    return fileData.get(key).getFilter();
  }

  /**
   * This only persists the value; dXpixNorm and thrDiam were read once at class initialization, so
   * they keep their old values until the next start.
   */
  public static void setDouble(Key key, double val) {
    storage.setDouble(key, val);
  }

  /**
   * Like setPath, this writes both the in-memory entry and storage.
   */
  public static void setPattern(Key key, String p) {
    fileData.get(key).setPattern(p);
    storage.setPattern(key, p);
  }


}
