/*
 * Tests two global feature sets on the example file. CrossingEdgesFeatures must count the crossing
 * pairs of sentence 3's gold parse and give each one a scored ILP variable. FrameFeaturesCounts,
 * with a count file built from the example, must still return an empty vector. Sentences and
 * parses are read by separate iterators and paired by their index.
 */
package i2.dependencyparser;

import static org.junit.Assert.assertEquals;

import i2.FeatureIndexMap;
import i2.ILP;
import i2.ILPProblem;
import i2.util.Configuration;
import i2.util.Counter;
import i2.util.DenseVector;
import i2.util.SparseVector;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/** Global features on examples/dutch.conll. */
public class GlobalFeaturesTest {
	private static final String EXAMPLE = "examples/dutch.conll";

	/**
	 * n counts from zero: nth(iterator, 3) skips three entries and returns the fourth.
	 */
	private static Object nth(Iterator iterator, int n) {
		for (int i = 0; i < n; i++) iterator.next();
		return iterator.next();
	}

	/**
	 * Sums the stored entries only, which is the whole total of a sparse vector.
	 */
	private static double sum(SparseVector vector) {
		double sum = 0;
		for (int index : vector.getIndices()) sum += vector.get(index);
		return sum;
	}

	/**
	 * Sentence 3 ("Hij heeft er niet aan gedacht .") has crossing edges: its features count them,
	 * and under positive weights each gets a scored variable in the ILP.
	 */
	@Test
	public void crossingPairsAreCountedAndScored() throws Exception {
		Sentence x = (Sentence) nth(new CoNLLSentenceIterator().loadData(EXAMPLE), 3);
		Parse y = (Parse) nth(new CoNLLParseIterator().loadData(EXAMPLE), 3);
		int crossings = y.findAllCrossingEdges().size();
		CrossingEdgesFeatures features = new CrossingEdgesFeatures();
		features.collect(x, y);
		FeatureIndexMap map = new FeatureIndexMap();
		features.registerFeatures(map);
		features.setFeatureIndexMap(map);
		// The feature values must add up to the number of crossing pairs, so each pair counts
		// exactly once.
		assertEquals(crossings, sum(features.getFeatureVector(x, y)), 0.0);

		DepParserDomainAdaptor adaptor = new DepParserDomainAdaptor();
		adaptor.collect(x, y);
		ILPProblem problem = adaptor.getILPProblem(x);
		// Link.addToILP runs on the problem before the crossing features do, writing into an ILP
		// that is not used afterwards.
		new Link().addToILP(problem, x, new ILP());
		DenseVector weights = new DenseVector(map.size());
		// Every weight is 1.0, so each crossing feature is scored positively.
		Arrays.fill(weights.getData(), 1.0);
		// The crossing features go into a fresh ILP, so the objective counted below holds only
		// their variables.
		ILP ilp = new ILP();
		features.addToILP(problem, x, y, ilp, weights);
		// One objective variable per crossing pair.
		assertEquals(crossings, ilp.getObjectiveFunction().getVariables().size());
	}

	/** No count bin was collected, so none is registered and the vector stays empty. */
	@Test
	public void frameCountBinsNeverCollectedAddNothing() throws Exception {
		Counter<Frame> frames = new Counter<Frame>();
		Counter<String> tags = new Counter<String>();
		// The same file is counted twice into the same two counters before they are written out.
		for (int i = 0; i < 2; i++) Frame.countFrames(POSFrameLexicalised.class, EXAMPLE, frames, tags);
		File counts = File.createTempFile("dutch", ".frames");
		counts.deleteOnExit();
		Frame.writeCounts(frames, tags, counts.getPath());
		Configuration configuration = new Configuration();
		configuration.setString("countFile", counts.getPath());
		configuration.setString("frameClass", POSFrameLexicalised.class.getName());
		configuration.setString("supportedPOS", "R_POS");
		FrameFeaturesCounts features = new FrameFeaturesCounts();
		features.setConfiguration(configuration);
		// The map starts empty; nothing is registered before getFeatureVector is called.
		features.setFeatureIndexMap(new FeatureIndexMap());
		Object x = new CoNLLSentenceIterator().loadData(EXAMPLE).next();
		Object y = new CoNLLParseIterator().loadData(EXAMPLE).next();
		// The vector must report no used entries.
		assertEquals(0, features.getFeatureVector(x, y).getUsed());
	}
}
