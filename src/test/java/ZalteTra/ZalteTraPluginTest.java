/*
 * Runs the analysis command end to end, found as ImageJ finds it in plugins.config. The input is a
 * folder of two generated micrographs, with a classifier built for the same islets. The test then
 * checks the shown stack, its outlines, the saved segmentations, the CSV and the stored input
 * path.
 */
package ZalteTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;

import inputprocessor.Micrographs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.SerializationHelper;

public class ZalteTraPluginTest {

  /**
   * The micrographs and the classifier share these islets; the overlay count expected below is two
   * images times this length.
   */
  private static final int[][] ISLETS = {{40, 40, 9}, {110, 70, 11}, {60, 95, 7}};

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** runs the command that plugins.config registers, with its dialog's fields as macro options */
  private void runCommand(File in, File out, File classifier) throws Exception {
    try (InputStream config = getClass().getResourceAsStream("/plugins.config")) {
      // Finds the class registered as ZalteTra Analysis under Plugins>ZalteTra, so the test fails
      // when that entry is missing.
      Matcher entry = Pattern.compile("Plugins>ZalteTra, \"ZalteTra Analysis\", (\\S+)")
          .matcher(new String(config.readAllBytes(), StandardCharsets.UTF_8));
      assertTrue(entry.find());
      // The macro options fill the dialog's fields instead of a user. Their keys are the first
      // words of the field labels, so renaming a label breaks this.
      Macro.setOptions("input=[" + in + "] output=[" + out + "] load=[" + classifier + "]");
      IJ.runPlugIn(entry.group(1), "");
    }
  }

  @Test
  public void analysesTheFolderOfMicrographs() throws Exception {
    File in = tmp.newFolder("in");
    File out = tmp.newFolder("out");
    IJ.save(new ImagePlus("", Micrographs.micrograph(160, 120, ISLETS, new double[] {1, 0.9, 0.75})),
        new File(in, "one.png").getPath());
    IJ.save(new ImagePlus("", Micrographs.micrograph(160, 120, ISLETS, new double[] {0.8, 0.9, 1})),
        new File(in, "two.png").getPath());
    File classifier = new File(tmp.getRoot(), "islets.model");
    SerializationHelper.write(classifier.getPath(), Micrographs.classifier(ISLETS));

    runCommand(in, out, classifier);

    // Polls 600 times at 100 ms, up to 60 seconds, for the Histogram window, which is taken as the
    // sign that the analysis ended.
    for (int wait = 0; wait < 600 && WindowManager.getFrame("Histogram") == null; wait++)
      Thread.sleep(100);
    assertNotNull(WindowManager.getFrame("Histogram"));
    ImagePlus shown = WindowManager.getImage("in");
    assertEquals(2, shown.getStackSize());
    assertEquals(2 * ISLETS.length, shown.getOverlay().size());
    assertTrue(new File(out, "one_seg.tif").isFile());
    assertTrue(new File(out, "two_seg.tif").isFile());
    // One header line, then one row for each of the two images.
    assertEquals(3, Files.readAllLines(new File(out, "analysis_ricordi.csv").toPath()).size());
    assertEquals(in.getPath(), Parameters.getPath(Key.IN_ANALYSIS));
  }
}
