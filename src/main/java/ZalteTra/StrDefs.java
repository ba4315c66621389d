/*
 * Holds the program's user-facing text as public static strings: folder and classifier prompts,
 * tooltips, completion and warning messages, mode names, CSV file names and the CSV header. The
 * fields are not final, so any code may reassign one, and the new value is seen by every later
 * reader of that field. Values that begin with <html> are rendered as HTML by Swing labels and
 * dialogs, which lets them carry line breaks and font sizes.
 */
package ZalteTra;

/*==============================================================================
                        S t r D e f s
==============================================================================*/
public class StrDefs {

  /**
   * The two input prompts differ only in the bracketed note: one holds a folder of images alone,
   * the other a folder holding both images and GT files.
   */
  public static String INPUT_FOLDER_A  = "Input folder [images]";
  public static String INPUT_FOLDER_TV = "Input folder [images, GT]";
  public static String LABEL_FOLDER    = "GT folder";
  public static String OUTPUT_FOLDER_A = "Output folder [automatic segmentation]";
  public static String OUTPUT_FOLDER_V = "Output folder [automatic segmentations + validations]";
  public static String CLASSIFIER_WRITE   = "Save trained classifier";
  public static String CLASSIFIER_READ   = "Load trained classifier";
  public static String RUNNING         = "Running..";
  /**
   * The <html> prefix is what makes the font size tag here and the <br> in FINISHED_A take effect;
   * without it Swing shows the tags as literal text.
   */
  public static String FINISHED        = "<html><font size=+4>Operation finished</html>";
  public static String FINISHED_A      = "<html><font size=+4>Analysis completed<br>R-Click to toggle image validity</html>";
  public static String FINISHED_V      = "Validation completed";
  public static String FINISHED_T      = "Training completed";
  public static String PANE_TITLE      = "ZalteTra-v 0.29";
  public static String ANALYSIS_CSV    = "analysis_";
  /**
   * WARN1 opens both the html block and the <it> tag that WARN2 closes, so the message only
   * renders correctly as RGB_GT_WARN1 + file name + RGB_GT_WARN2.
   */
  public static String RGB_GT_WARN1     = "<html>File <it>";
  /**
   * The grey levels named here and in LABEL_PATH_TOOLTIP (0, 127, 255) match the values the
   * Parameters static block puts into GT.map for background, islets and exogenous tissue, so
   * change them together.
   */
  public static String RGB_GT_WARN2     = "</it> is an RGB file.<br>GT file should be a grey-scale file with grey levels:<br>0 - background, (127 - exogenous tissue), 255 - islets<br>or 0 - background, 1 - islets</html>";
  public static String WARNING = "Warning";
  public static String CONFIRMATION = "Confirmation";
  public static String WARN_OWRITE_CLASSIFIER = "Classifier already exists. Do you want to overwrite it?";
  public static String WARN_FOLDER_SEL = "Selected folder, not file. Please, enter new filename or select a file";

  public static String OUTPUT_PATH_TIP = "Select directory for saving the segmentation results";
  public static String INPUT_PATH_TIP  =  "Select directory with input images";
  /**
   * Adjacent literals joined with + form one constant string at compile time, so splitting it
   * across lines only serves line length.
   */
  public static String CLASSIFIER_SEL_TOOLTIP = "<html>Select file to save trained classifier:<br>" +
      "Select folder and enter new filename<br> or select a file to overwrite</html>";
  public static String LABEL_PATH_TOOLTIP  = "<html>Select folder with GT files.<br>GT files are gray-scale images:<br>" +
      "levels: 0 - background, 127 - exogenous tissue, 255 - islets</html>";
  public static String  NOT_RGB  =  "Input image must be of RGB type";
  public static String PATTERN_TIP_TEXT = "(Optional) File selection pattern"; 
  public static String DATA_SEL_OK = "Data selection OK, continue?";
  public static String SEL_IMG_FOLDER = "Select the image folder!";
  public static String INCORRECT_LABEL_COUNT = "GT files count differs from image files count!";
  public static String CONFIRM_DATA_SEL = "<html>Before starting classifier training<br>confirm your data selection</html>";
  public static String USE_DATA = "Use data";
  public static String CANCEL_SEL = "Select other data";
  public static String SEL_EXISTING = "You have to select an existing classifier!";
  public static String SAME_DIR_ERROR = "<html>Images and GT files reside in the same dir.<br>Enter the pattern for the GT files</html>";
  public static String FILES_NOT_MATCH = "<html>Filenames of images and GT files must match<br>" +
      "e.g. image1.tif and image1gt.tif,<br> or the counts of files must match</html>";
  public static String TRAINING = "Training";
  public static String ANALYSIS = "Analysis";
  public static String EVALUATION = "Validation";

  public static String RT_VALID = "Valid";
  public static String RT_ISLET_NO = "Islet No";

  public static String[] CSV_GENERAL_HEADER = {"Image", "Date", "Time", "Valid", "Classifier", "Note", 
        "Pixel size [\u00b5m]", "Note", "Operator",  "Islet size>\u00b5m", "Islet number", "Volume (Prolate) [IE]", "Volume (Sphere) [IE]"};
  public static String RICORDI_CSV = "ricordi.csv";


    public static String ABOUT = "<html><b>ZalteTra</b><br>(c)2015, 2016<br>" +
                "Northfield Tech School<br>" +
                " Riverside Medical Center (RMC)<br>" +
                " Lakeview Research Lab (LRL)<br><br>" +
                "Algorithmic solution:<br>" +
                "Alex Doe, Sam Roe<br>" +
                "Experimental evaluation:<br>"  +
                "Chris Poe<br>" +
                "Plugin architecture and Java implemnetation:<br>" +
                "Pat Moe<br<br>" +
                "<b>Bug reports and feature requests:</b><br>" +
                "Pat Moe, pat.moe@mail.example</html>";

  /**
   * The R-Click wording repeats FINISHED_A, so both strings need updating together if that mouse
   * action changes.
   */
  public static String HELP_CONTOURS = "<html>Image window:<br>use L-Click to toggle detected islet contours<br>use R-Click to toggle image validity</html>";
}
