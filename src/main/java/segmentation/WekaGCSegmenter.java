package segmentation;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.util.ArrayList;
import java.util.Arrays;

import org.jgrapht.Graph;
import org.jgrapht.alg.flow.BoykovKolmogorovMFImpl;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

import weka.classifiers.AbstractClassifier;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Segmentation of islets: a Weka classifier gives each pixel its class probabilities, from the
 * pixel's values in the slices of a normalized stack (attributes f1, f2, ... and the nominal class
 * "class" with the values background and islet), and a minimum cut over the 4-connected pixel grid
 * refines them: cutting a pixel from a class costs -ln of its probability, at most
 * -ln MIN_PROBABILITY, and two neighbours in different classes cost SMOOTHNESS, so that a lone
 * pixel takes the class of its neighbours however sure the classifier is.
 */
public class WekaGCSegmenter {

  private static final double SMOOTHNESS = 2;
  private static final double MIN_PROBABILITY = 1e-3;

  private final AbstractClassifier classifier;
  private final int width;
  private final int height;

  public WekaGCSegmenter(AbstractClassifier classifier, int width, int height) {
    this.classifier = classifier;
    this.width = width;
    this.height = height;
  }

  /**
   * @param image normalized float stack, a slice a feature
   * @return 8-bit segmentation titled like the input: 255 islet, 0 background
   */
  public ImagePlus getSegmentationOfFloatStack(ImagePlus image) throws Exception {
    ImageStack stack = image.getStack();
    int nFeatures = stack.getSize();
    ArrayList<Attribute> attributes = new ArrayList<>();
    for (int f = 1; f <= nFeatures; f++)
      attributes.add(new Attribute("f" + f));
    // The order of the values sets the output: prob[0] is background and prob[1] islet.
    attributes.add(new Attribute("class", Arrays.asList("background", "islet")));
    Instances header = new Instances("pixels", attributes, 0);
    // The class is the last attribute, after the nFeatures features.
    header.setClassIndex(nFeatures);

    int n = width * height;
    // Pixels are vertices 0..n-1 in row-major order; the source and sink come after them.
    int source = n;
    int sink = n + 1;
    // Undirected, so each edge carries its weight in both directions.
    Graph<Integer, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
    for (int v = 0; v < n + 2; v++)
      graph.addVertex(v);
    ImageProcessor[] features = new ImageProcessor[nFeatures];
    for (int f = 0; f < nFeatures; f++)
      features[f] = stack.getProcessor(f + 1);
    // One instance, reused for every pixel; its dataset gives the classifier the attribute layout.
    Instance pixel = new DenseInstance(nFeatures + 1);
    pixel.setDataset(header);
    for (int p = 0; p < n; p++) {
      for (int f = 0; f < nFeatures; f++)
        pixel.setValue(f, features[f].getf(p));
      double[] prob = classifier.distributionForInstance(pixel);
      // the source side is islet: its edge is cut when the pixel goes to the background
      link(graph, source, p, -Math.log(Math.max(prob[0], MIN_PROBABILITY)));
      // Cut when the pixel stays islet. P 0.9 costs 0.105; the cap gives at most 6.91, less than 4
      // · SMOOTHNESS = 8, so a lone pixel always flips.
      link(graph, p, sink, -Math.log(Math.max(prob[1], MIN_PROBABILITY)));
      // No right neighbour in a row's last column.
      if (p % width < width - 1)
        link(graph, p, p + 1, SMOOTHNESS);
      // No lower neighbour in the last row.
      if (p + width < n)
        link(graph, p, p + width, SMOOTHNESS);
    }
    BoykovKolmogorovMFImpl<Integer, DefaultWeightedEdge> cut = new BoykovKolmogorovMFImpl<>(graph);
    cut.calculateMinCut(source, sink);

    ByteProcessor seg = new ByteProcessor(width, height);
    // The source partition holds the source vertex too, hence the p < n check.
    for (int p : cut.getSourcePartition())
      if (p < n)
        seg.set(p, 255);
    return new ImagePlus(image.getTitle(), seg);
  }

  private static void link(Graph<Integer, DefaultWeightedEdge> graph, int a, int b, double w) {
    graph.setEdgeWeight(graph.addEdge(a, b), w);
  }
}
