/*
 * Stand-in for the maker's library genex.lib, which is not served by any registry: a source of
 * images read one at a time.
 */
package genex.lib.imagereader;

import ij.ImagePlus;

public interface ImageReader {

  /** @return the next image, or null after the last one */
  ImagePlus getImage();

  /** Starts again at the first image. */
  void reset();
}
