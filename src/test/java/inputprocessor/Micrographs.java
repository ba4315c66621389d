package inputprocessor;

import ZalteTra.Parameters;
import ZalteTra.bgcorrector.ParaboloidCorrector;
import ZalteTra.colorcorrector.ColorCorrector;
import ZalteTra.util.LBR;

import ij.ImageStack;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.bayes.NaiveBayes;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

/**
 * Test images: micrograph-like RGB images (light background with a brightness gradient and a
 * colour cast, red-brown round islets) and binary segmentations of discs.
 */
public class Micrographs {

	/**
	 * @param islets x, y and radius of each islet, in pixels
	 * @param cast red, green and blue factors of the background colour
	 */
	public static ColorProcessor micrograph(int w, int h, int[][] islets, double[] cast) {
		// The fixed seed makes every image the same on each run.
		Random noise = new Random(1);
		ColorProcessor rgb = new ColorProcessor(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Light falls from 235 at the left toward 175 at the right; with w = 160, x = 80
				// gives 205.
				double light = 235 - 60.0 * x / w;
				// Islets keep the same colour whatever the background cast is.
				double[] c = inIslet(islets, x, y) ? new double[] {0.8, 0.3, 0.2} : cast;
				int[] v = new int[3];
				for (int i = 0; i < 3; i++)
					v[i] = (int) Math.max(0, Math.min(255, light * c[i] + noise.nextGaussian() * 2));
				rgb.putPixel(x, y, v);
			}
		return rgb;
	}

	/** @return 255 in the discs, 0 elsewhere */
	public static ByteProcessor discs(int w, int h, int[][] islets) {
		ByteProcessor ip = new ByteProcessor(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (inIslet(islets, x, y))
					ip.set(x, y, 255);
		return ip;
	}

	/** @return whether x, y lies in an islet, grown by margin pixels */
	public static boolean inIslet(int[][] islets, int x, int y, int margin) {
		for (int[] i : islets)
			if (Math.hypot(x - i[0], y - i[1]) <= i[2] + margin)
				return true;
		return false;
	}

	private static boolean inIslet(int[][] islets, int x, int y) {
		return inIslet(islets, x, y, 0);
	}

	/** @return Naive Bayes trained on the normalized pixels of a micrograph, labelled by its islets */
	public static AbstractClassifier classifier(int[][] islets) throws Exception {
		// This uses the same cast as the test micrographs, so the trained background matches
		// theirs.
		ColorProcessor rgb = micrograph(160, 120, islets, new double[] {1, 0.9, 0.75});
		// The correction reads the current static Parameters, so changing them before this call
		// changes the features.
		LBR lbr = new ParaboloidCorrector(Parameters.bgRadius, Parameters.lightBackground,
				Parameters.bgPresmoothing, Parameters.imgBorder).correct(new LBR(rgb, Parameters.inventBlue, false));
		ImageStack features = new ColorCorrector().normalize(lbr);
		ArrayList<Attribute> attributes = new ArrayList<>();
		for (int f = 1; f <= 3; f++)
			attributes.add(new Attribute("f" + f));
		attributes.add(new Attribute("class", Arrays.asList("background", "islet")));
		Instances data = new Instances("pixels", attributes, 0);
		// The class is the fourth attribute, after the three features.
		data.setClassIndex(3);
		// Only every second pixel is used, in both x and y.
		for (int y = 0; y < 120; y += 2)
			for (int x = 0; x < 160; x += 2) {
				// Pixels within 2 px of an islet edge are skipped on both sides, so only clear
				// cores and clear background train the classifier.
				boolean islet = inIslet(islets, x, y, -2);
				if (!islet && inIslet(islets, x, y, 2))
					continue;
				double[] v = new double[4];
				for (int f = 0; f < 3; f++)
					v[f] = features.getProcessor(f + 1).getf(x, y);
				v[3] = islet ? 1 : 0;
				data.add(new DenseInstance(1, v));
			}
		NaiveBayes classifier = new NaiveBayes();
		classifier.buildClassifier(data);
		return classifier;
	}
}
