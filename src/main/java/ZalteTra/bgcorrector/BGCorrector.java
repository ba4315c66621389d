package ZalteTra.bgcorrector;

import ZalteTra.util.LBR;

import ij.process.ColorProcessor;

/**
 * Both overloads return an LBR, whether the input is already an LBR or a raw RGB processor.
 */
public interface BGCorrector {

  /**
   * Background correction of the whole stack
   * @param lbr input image
   * @return background-corrected image
   */
  public LBR correct(LBR lbr);

  /**
   * Background correction of a single color processor
   * @param rgb input color processor
   * @return lbr image element
   */
  public LBR correct(ColorProcessor rgb);
}
