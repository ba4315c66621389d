package ZalteTra.util;

import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.StrDefs;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListWriter;
import org.supercsv.io.ICsvListWriter;
import org.supercsv.prefs.CsvPreference;

/**
 * Writes the results into the output folder: images, and the rows of the analysis CSV.
 */
public class ResultWriter {

  /**
   * Saves the image as a TIFF in the key's folder, its name the image's title with the key's
   * pattern appended, e.g. img1_seg.tif.
   */
  public static void saveImage(ImagePlus img, Key key) {
    String title = img.getTitle();
    // Only the last extension goes: "a.b.png" gives "a.b"; a title starting with its only dot
    // stays whole.
    int dot = title.lastIndexOf('.');
    String name = (dot > 0 ? title.substring(0, dot) : title) + "_" + Parameters.getPattern(key);
    // saved through a copy, as saving renames the image
    IJ.saveAsTiff(new ImagePlus(name, img.getStack()),
        new File(Parameters.getPath(key), name + ".tif").getPath());
  }

  /**
   * Appends a row to the analysis CSV.
   */
  public static void csvWrite(CellProcessor[] processors, List<Object> row) {
    // Opens in append mode for each row, so csvWriteHeader must have started the file first.
    try (ICsvListWriter writer = csvWriter(true)) {
      writer.write(row, processors);
    } catch (IOException e) {
      // Unchecked, so callers need not declare IOException.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @param append false starts the file anew
   * @return a writer of the analysis CSV in the output folder
   */
  static ICsvListWriter csvWriter(boolean append) throws IOException {
    // The test expects this name to be analysis_ricordi.csv.
    File file = new File(Parameters.getPath(Key.OUTPUT_A), StrDefs.ANALYSIS_CSV + StrDefs.RICORDI_CSV);
    return new CsvListWriter(new FileWriter(file, append), CsvPreference.STANDARD_PREFERENCE);
  }
}
