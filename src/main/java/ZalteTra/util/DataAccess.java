package ZalteTra.util;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A data location: a folder with the pattern its file names contain, or a single file, and the
 * filter of the file types read from it.
 */
public class DataAccess {

  private String path;
  private String pattern;
  /**
   * Matches these extensions in any case; FileNameExtensionFilter accepts folders too. setFilter
   * replaces it.
   */
  private FileFilter filter = new FileNameExtensionFilter("Images",
      "tif", "tiff", "png", "jpg", "jpeg", "bmp", "gif");

  public DataAccess(String dir, String pattern) {
    this.path = dir;
    this.pattern = pattern;
  }

  /**
   * A single file has an empty pattern.
   */
  public DataAccess(String file) {
    this(file, "");
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public void setFilter(FileNameExtensionFilter filter) {
    this.filter = filter;
  }

  public FileFilter getFilter() {
    return filter;
  }
}
