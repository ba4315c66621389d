/*
 * Stand-in for the maker's library genex.lib, which is not served by any registry: reads the image
 * files of a DataAccess folder whose names contain its pattern and pass its filter, in name order,
 * one ImagePlus (titled by file name) a call.
 */
package genex.lib.imagereader;

import ZalteTra.util.DataAccess;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.util.Arrays;

public class FileImgReader implements ImageReader {

  private final File[] files;
  private int next;

  private FileImgReader(DataAccess access) {
    File[] all = new File(access.getPath()).listFiles();
    files = all == null ? new File[0] : Arrays.stream(all)
        .filter(f -> f.isFile() && f.getName().contains(access.getPattern())
            && access.getFilter().accept(f))
        .sorted()
        .toArray(File[]::new);
  }

  @Override
  public ImagePlus getImage() {
    return next < files.length ? IJ.openImage(files[next++].getPath()) : null;
  }

  @Override
  public void reset() {
    next = 0;
  }

  public static class Builder {

    private final DataAccess access;
    private boolean byImage;

    public Builder(DataAccess access) {
      this.access = access;
    }

    /** @param byImage true: each file is read as one image; reading by slice is not provided */
    public Builder getByImage(boolean byImage) {
      this.byImage = byImage;
      return this;
    }

    public FileImgReader build() {
      if (!byImage)
        throw new UnsupportedOperationException("only reading by image is provided");
      return new FileImgReader(access);
    }
  }
}
