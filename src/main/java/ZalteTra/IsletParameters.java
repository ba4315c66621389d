package ZalteTra;

import ij.measure.Calibration;
import ij.measure.ResultsTable;
import ij.plugin.filter.Analyzer;

import java.util.stream.IntStream;

/**
 * Islet parameters from the rows (in pixels) that RoiGetter puts into the ImageJ results table:
 * equivalent diameters in microns through the calibration, the Ricordi histogram of the diameters
 * and the volumes in islet equivalents (1 IE is the volume of a sphere 150 um across) by a sphere
 * and by a prolate spheroid (the ellipse's minor axis turned about its major one).
 */
public class IsletParameters {

  private static final double IE_DIAMETER = 150;

  /**
   * Set only by paramsEval(int); whole-stack evaluations never replace it.
   */
  private static IsletParameters last;

  private final Calibration cal;
  private final double thrDiam;
  private final ResultsTable outputRT = new ResultsTable();

  /** islets a Ricordi bin of the last evaluation */
  public int[] hDiam;
  private double totIEQEll;
  private double totIEQSph;

  public IsletParameters(Calibration cal, double thrDiam) {
    this.cal = cal;
    this.thrDiam = thrDiam;
  }

  /**
   * Evaluates the islets of one image and adds its row to the output table.
   * @param idx 0-based slice index
   */
  public void paramsEval(int idx) {
    eval(idx + 1);
    outputRT.incrementCounter();
    // Counts only the islets larger than thrDiam, the ones binned in hDiam.
    outputRT.addValue(StrDefs.RT_ISLET_NO, IntStream.of(hDiam).sum());
    outputRT.addValue("totIEQEll", totIEQEll);
    outputRT.addValue("totIEQSph", totIEQSph);
    outputRT.addValue(StrDefs.RT_VALID, "y");
    last = this;
  }

  /**
   * Evaluates the islets of the whole stack.
   */
  public void paramsEval() {
    eval(0);
  }

  /** @param slice 1-based slice, or 0 for all */
  private void eval(int slice) {
    ResultsTable rt = Analyzer.getResultsTable();
    hDiam = new int[Parameters.ricordiNBins];
    totIEQEll = 0;
    totIEQSph = 0;
    double pw = cal.pixelWidth;
    for (int row = 0; row < rt.size(); row++) {
      // A slice of 0 takes every row of the table.
      if (slice > 0 && rt.getValue("Slice", row) != slice)
        continue;
      // Diameter of the circle of the same area: 100 px² gives 11.28 px, or 22.6 um at pw 2.
      double diam = 2 * Math.sqrt(rt.getValue("Area", row) / Math.PI) * pw;
      // An islet exactly at thrDiam is left out too.
      if (diam <= thrDiam)
        continue;
      // The cast truncates: with isletX[0] 50 and width 50, 149 um goes to bin 1.
      int bin = (int) ((diam - Parameters.isletX[0]) / Parameters.ricordiBinWidth);
      // Diameters past the last bound all go to the last bin.
      hDiam[Math.min(bin, hDiam.length - 1)]++;
      // For example, 300 um gives (300 / 150)³ = 8 IE.
      totIEQSph += Math.pow(diam / IE_DIAMETER, 3);
      // Major and Minor are in pixels: 40 and 30 px at pw 5 give 40·30²·(5/150)³ = 1.33 IE.
      totIEQEll += rt.getValue("Major", row) * Math.pow(rt.getValue("Minor", row), 2)
          * Math.pow(pw / IE_DIAMETER, 3);
    }
  }

  /**
   * @return a row an evaluated image: Islet No, totIEQEll, totIEQSph and Valid ("y")
   */
  public ResultsTable getOutputRT() {
    return outputRT;
  }

  /**
   * @return the parameters that evaluated the latest image
   */
  public static IsletParameters getLast() {
    return last;
  }
}
