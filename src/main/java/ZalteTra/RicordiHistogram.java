package ZalteTra;

import java.util.ArrayList;
import java.util.List;

/**
 * The Ricordi classes of islet diameters: Parameters.ricordiNBins bins of ricordiBinWidth from the
 * lower bounds in Parameters.isletX; the last bin takes all larger islets.
 */
public class RicordiHistogram {

  public static List<String> getRicordiLabels() {
    List<String> labels = new ArrayList<>();
    int last = Parameters.ricordiNBins - 1;
    // A closed range for each bin but the last, e.g. 50-100 for a lower bound of 50 and width 50.
    for (int i = 0; i < last; i++)
      labels.add(Parameters.isletX[i] + "-" + (Parameters.isletX[i] + Parameters.ricordiBinWidth));
    // Open-ended, like the last bin IsletParameters fills.
    labels.add(">" + Parameters.isletX[last]);
    return labels;
  }
}
