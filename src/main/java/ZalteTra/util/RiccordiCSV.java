package ZalteTra.util;

import ZalteTra.IsletParameters;
import ZalteTra.Key;
import ZalteTra.Parameters;
import ZalteTra.RicordiHistogram;
import ZalteTra.StrDefs;

import ij.measure.ResultsTable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.supercsv.cellprocessor.FmtBool;
import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.ICsvListWriter;

/**
 * The analysis CSV: StrDefs.CSV_GENERAL_HEADER and the Ricordi labels, then a row an image with
 * the numbers of its latest IsletParameters evaluation.
 */
public class RiccordiCSV {

  /**
   * Starts the CSV anew with its header.
   */
  public static void csvWriteHeader() {
    List<String> header = new ArrayList<>(Arrays.asList(StrDefs.CSV_GENERAL_HEADER));
    header.addAll(RicordiHistogram.getRicordiLabels());
    // append false truncates any CSV left by an earlier run.
    try (ICsvListWriter writer = ResultWriter.csvWriter(false)) {
      writer.writeHeader(header.toArray(new String[0]));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static CellProcessor[] csvCellProcessors() {
    // One processor for each column, general then Ricordi, which must match the length of
    // csvData's row.
    CellProcessor[] processors =
        new CellProcessor[StrDefs.CSV_GENERAL_HEADER.length + Parameters.ricordiNBins];
    Arrays.fill(processors, new Optional());
    // Indices 1, 2 and 3 are the date, time and validity in csvData's order.
    processors[1] = new FmtDate("yyyy-MM-dd");
    processors[2] = new FmtDate("HH:mm:ss");
    processors[3] = new FmtBool("y", "n");
    return processors;
  }

  /**
   * @param image image name
   * @param date date of the analysis, null for now
   * @param time time of the analysis, null for now
   * @param valid validity of the image
   * @return the CSV row of the latest evaluated image
   */
  public static List<Object> csvData(String image, Date date, Date time, boolean valid) {
    // Only paramsEval(int) sets this, so an image must have been evaluated that way first.
    IsletParameters params = IsletParameters.getLast();
    ResultsTable rt = params.getOutputRT();
    // Its last row belongs to the latest evaluated image.
    int row = rt.size() - 1;
    // One Date for both, so a null date and a null time describe the same moment.
    Date now = new Date();
    List<Object> data = new ArrayList<>(Arrays.asList(image, date == null ? now : date,
        time == null ? now : time, valid, new File(Parameters.getPath(Key.CLASSIFIER_NAME)).getName(),
        Parameters.note, Parameters.dXpixNorm / Parameters.optMagnif, Parameters.note,
        Parameters.operator, Parameters.thrDiam, (int) rt.getValue(StrDefs.RT_ISLET_NO, row),
        rt.getValue("totIEQEll", row), rt.getValue("totIEQSph", row)));
    // Bin counts in Ricordi order, under the labels csvWriteHeader adds.
    for (int count : params.hDiam)
      data.add(count);
    return data;
  }
}
