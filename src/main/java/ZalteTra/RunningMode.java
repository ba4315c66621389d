package ZalteTra;

/**
 * What a worker is run for.
 */
public enum RunningMode {
  /**
   * The only mode, passed by ZalteTraPlugin to AnalyzerWorker.
   */
  ANALYSIS
}
