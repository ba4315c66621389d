package ZalteTra;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Ground-truth classes: background, islet and exogenous tissue. Their grey levels and display
 * colours are filled in by Parameters.
 */
public enum GT {
  BG, ISL, EXO;

  /**
   * EnumMap keeps these in declaration order, BG, ISL, EXO, whatever order they are put in.
   */
  public static Map<GT, Integer> map = new EnumMap<>(GT.class);
  public static Map<GT, Color> color = new EnumMap<>(GT.class);
}
