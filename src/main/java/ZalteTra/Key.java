package ZalteTra;

/**
 * Names of the stored settings: paths and patterns of the data folders, the classifier files and
 * the calibration and operator values.
 */
public enum Key {
  PIXSIZE, THRDIAM, OPERATOR,
  /**
   * IN_ANALYSIS, OUTPUT_A and CLASSIFIER_NAME are what the analysis dialog reads and stores.
   */
  IN_TRAINING, IN_ANALYSIS, IN_EVAL, OUTPUT_A, VALIDATION, GT_DIR,
  CLASSIFIER_NAME, OLD_CLASSIFIER_NAME
}
