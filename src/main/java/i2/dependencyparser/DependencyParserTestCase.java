/*
 * Fixture and tests for the dependency-parser feature pipeline, built from the first two sentences
 * of a CoNLL training file and their gold parses. setUp registers the same set of local feature
 * extractors twice: once in a flat collection and once in a collection grouped under named
 * clusters. Each collection gathers features from the first sentence's true predicates into its
 * own index map. The tests check that scores from the int-backed and byte-backed cluster fields
 * exactly match per-predicate sparse dot products. They also check that a byte field survives a
 * write-and-read round trip, and they run a static global extractor and a one-iteration
 * large-margin training run.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractorCollection;
import i2.BaseGlobalFeatureExtractorCollection;
import i2.CompoundLocalFeatureExtractor;
import i2.FeatureIndexMap;
import i2.ILPProblem;
import i2.IncrementalConstraintExtractorCollection;
import i2.IncrementalGlobalFeatureExtractorCollection;
import i2.LargeMarginLearner;
import i2.LinearLocalWeightProvider;
import i2.LocalFeatureExtractorCollection;
import i2.Model;
import i2.util.ByteBasedVectorClusterField;
import i2.util.ByteVectorClusterFieldReader;
import i2.util.ByteVectorClusterFieldWriter;
import i2.util.DenseVector;
import i2.util.IntBasedVectorClusterField;
import i2.util.SparseVector;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import junit.framework.TestCase;

public class DependencyParserTestCase extends TestCase {

	/**
	 * p1/s1 and p2/s2 are paired by position: each parse is the gold tree of the sentence loaded
	 * in the same order.
	 */
	private Parse p1 = new Parse();
	private Parse p2 = new Parse();
	private Sentence s1 = new Sentence();
	private Sentence s2 = new Sentence();
	private LinkedList<Parse> parses = new LinkedList<Parse>();
	private LinkedList<Sentence> sentences = new LinkedList<Sentence>();

	private TokenFeatureExtractor p_w_0;
	private TokenFeatureExtractor c_w_0;
	private TokenFeatureExtractor c_p_0;
	private CompoundLocalFeatureExtractor comp;
	private LocalFeatureExtractorCollection collection, clusteredCollection;


	private DepParserDomainAdaptor adaptor;
	private FeatureIndexMap map1, map2;

	/**
	 * A second, separate set of extractors with the same settings, so clusteredCollection holds
	 * its own instances rather than sharing those in collection.
	 */
	private TokenFeatureExtractor p_w_02;
	private TokenFeatureExtractor c_w_02;
	private TokenFeatureExtractor c_p_02;
	private CompoundLocalFeatureExtractor comp2;

	@Override
	protected void setUp() throws IOException {

		// The file is read once for sentences and again from the start for parses, so s1 and p1
		// both come from its first entry and s2 and p2 from its second.
		BufferedReader reader = new BufferedReader(new FileReader("/group/project/conllx/data/japanese/verbmobil/train/split_train.conll"));
		Sentence.loadCoNLLSentence(reader, s1);
		Sentence.loadCoNLLSentence(reader, s2);
		reader.close();

		reader = new BufferedReader(new FileReader("/group/project/conllx/data/japanese/verbmobil/train/split_train.conll"));
		Parse.loadFromCoNLL(reader, p1);
		Parse.loadFromCoNLL(reader, p2);
		reader.close();

		parses.add(p1);
		parses.add(p2);

		sentences.add(s1);
		sentences.add(s2);


		p_w_0 = new TokenFeatureExtractor("w", true, 0);
		c_w_0 = new TokenFeatureExtractor("w", false, 0);
		c_p_0 = new TokenFeatureExtractor("p", false, 0);

		comp = new CompoundLocalFeatureExtractor();
		comp.addLocalFeatureExtractor(p_w_0);
		comp.addLocalFeatureExtractor(c_w_0);
		comp.addLocalFeatureExtractor(c_p_0);


		p_w_02 = new TokenFeatureExtractor("w", true, 0);
		c_w_02 = new TokenFeatureExtractor("w", false, 0);
		c_p_02 = new TokenFeatureExtractor("p", false, 0);

		comp2 = new CompoundLocalFeatureExtractor();
		comp2.addLocalFeatureExtractor(p_w_02);
		comp2.addLocalFeatureExtractor(c_w_02);
		comp2.addLocalFeatureExtractor(c_p_02);

		// Label-plus-direction and label-plus-head-tag-plus-direction conjunctions; the copies
		// built below are added to clusteredCollection instead.
		CompoundLocalFeatureExtractor labelDir = new CompoundLocalFeatureExtractor(
		new LabelExtractor(),
		new DirectionExtractor());
		
		CompoundLocalFeatureExtractor labelHeadDir = new CompoundLocalFeatureExtractor(
		new LabelExtractor(),
		new TokenFeatureExtractor("p", true, 0),
		new DirectionExtractor());

		CompoundLocalFeatureExtractor labelDir2 = new CompoundLocalFeatureExtractor(
				new LabelExtractor(),
				new DirectionExtractor());
				
				CompoundLocalFeatureExtractor labelHeadDir2 = new CompoundLocalFeatureExtractor(
				new LabelExtractor(),
				new TokenFeatureExtractor("p", true, 0),
				new DirectionExtractor());

		// The flat collection lists the three single extractors, their compound, and the two label
		// conjunctions in the same order as clusteredCollection below.
		collection = new LocalFeatureExtractorCollection();
		collection.addLocalFeatureExtractor(p_w_0);
		collection.addLocalFeatureExtractor(c_w_0);
		collection.addLocalFeatureExtractor(c_p_0);

		collection.addLocalFeatureExtractor(comp);
		collection.addLocalFeatureExtractor(labelDir);
		collection.addLocalFeatureExtractor(labelHeadDir);

		adaptor = new DepParserDomainAdaptor();

		// The same extractors, grouped under cluster names: the first token extractor under
		// "head", the other two under "mod", and the conjunctions each under their own name.
		clusteredCollection = new LocalFeatureExtractorCollection();
		clusteredCollection.addLocalFeatureExtractor("head", p_w_02);
		clusteredCollection.addLocalFeatureExtractor("mod", c_w_02);
		clusteredCollection.addLocalFeatureExtractor("mod", c_p_02);

		clusteredCollection.addLocalFeatureExtractor("link", comp2);
		clusteredCollection.addLocalFeatureExtractor("label+dir", labelDir2);
		clusteredCollection.addLocalFeatureExtractor("label+head+dir", labelHeadDir2);


		// The adaptor collects from the gold parse before its true predicates are requested, and
		// only the first sentence's gold predicates feed either index map.
		adaptor.collect(s1, p1);
		collection.collect(s1, adaptor.getTruePredicates(p1));

		map1 = new FeatureIndexMap();

		// Features must be registered into the map before the map is set on the collection;
		// extraction relies on both steps having run.
		collection.registerFeatures(map1);
		collection.setFeatureIndexMap(map1);

		clusteredCollection.collect(s1, adaptor.getTruePredicates(p1));
		map2 = new FeatureIndexMap();
		clusteredCollection.registerFeatures(map2);
		clusteredCollection.setFeatureIndexMap(map2);
	}

	public void testLocalFeatures() {
	}

	public void testMcDonaldFeatureExtractor() {

		FeatureIndexMap map = new FeatureIndexMap();

		DepParserDomainAdaptor adaptor = new DepParserDomainAdaptor();
		// Order matters: global collection, then registration into the map, then setting the map,
		// then extraction into a byte field. The test passes if none of these throws, since the
		// vectors are fetched but not checked.
		StaticMcDonaldExtractor mcd = new StaticMcDonaldExtractor();
		mcd.collectGlobal(s1, p1);
		adaptor.collect(s1, p1);

		ILPProblem problem = adaptor.getILPProblem(s1);
		mcd.registerFeatures(map);
		mcd.setFeatureIndexMap(map);

		ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(10000000);

		mcd.extract(problem, field);

		field.getVectors(map.size());
	}

	public void testVectorClusterField() {

		// The weights are sized and indexed by map1, yet the clustered fields use map2, so the
		// exact equality checks below rely on map2 giving each feature the same index as map1.
		DenseVector weights = new DenseVector(collection.getFeatureIndexMap().size());
		Arrays.fill(weights.getData(), 1.0);

		ILPProblem problem = adaptor.getILPProblem(s1);

		// With every weight at 1.0, each score is the sum of the feature values in that query
		// predicate's sparse vector.
		double[] result = new double[problem.getQueryPredicates().size()];
		for (int i=0; i<problem.getQueryPredicates().size(); ++i) {

			Object p = problem.getQueryPredicate(i);

			SparseVector featureVector = collection.getFeatureVector(s1, p);

			result[i] = featureVector.dot(weights);

		}

		System.out.println("result = " + Arrays.toString(result));

		// The int field writes into a caller-supplied buffer from offset 0; its dot product yields
		// one score per query predicate, in the same order as result.
		int[] buffer = new int[1000000];
		IntBasedVectorClusterField f = new IntBasedVectorClusterField(buffer, 0);

		clusteredCollection.extract(problem, f);

		double[] resultClustered = f.dot(weights);
		System.out.println("resultClustered = " + Arrays.toString(resultClustered));
		// The comparison uses exact double equality, so both paths must sum the same values in the
		// same order.
		assertTrue(Arrays.equals(result, resultClustered));

		byte[] byteBuffer = new byte[4000000];

		ByteBasedVectorClusterField byteField = new ByteBasedVectorClusterField(byteBuffer, 0);

		clusteredCollection.extract(problem, byteField);

		double[] resultClusteredByte = byteField.dot(weights);
		System.out.println("resultClusteredByte = " + Arrays.toString(resultClusteredByte));
		assertTrue(Arrays.equals(result, resultClusteredByte));
	}
	public void testFieldIO() throws IOException {
		DenseVector weights = new DenseVector(collection.getFeatureIndexMap().size());
		Arrays.fill(weights.getData(), 1.0);

		ILPProblem problem = adaptor.getILPProblem(s1);

		byte[] byteBuffer = new byte[4000000];

		ByteBasedVectorClusterField byteField = new ByteBasedVectorClusterField(byteBuffer, 0);

		clusteredCollection.extract(problem, byteField);

		// The reference scores are taken before serialisation, so the assertion compares the
		// scores of the read-back field with those of the in-memory field.
		double[] original = byteField.dot(weights);

		// The writer and the reader are built with the same size argument; the field goes to a
		// temporary file and is read back whole by a single read().
		ByteVectorClusterFieldWriter w = new ByteVectorClusterFieldWriter(10000000, new FileOutputStream("/tmp/field.raw"));
		w.write(byteField);
		w.close();


		FileInputStream in = new FileInputStream("/tmp/field.raw");
		ByteVectorClusterFieldReader r = new ByteVectorClusterFieldReader(10000000, in);

		ByteBasedVectorClusterField f = r.read();
		in.close();

		double[] resultClusteredByte = f.dot(weights);
		assertTrue(Arrays.equals(original, resultClusteredByte));
		System.out.println("resultClusteredByte = " + Arrays.toString(resultClusteredByte));
	}

	public void testLearner() {

		LargeMarginLearner learner = new LargeMarginLearner();
		// A single iteration keeps the run short; the test makes no assertion and passes if
		// train() returns without throwing.
		learner.setMaxIterations(1);

		Model model = new Model();

		BaseConstraintExtractorCollection baseConstraints = new BaseConstraintExtractorCollection();
		IncrementalConstraintExtractorCollection incConstraints = new IncrementalConstraintExtractorCollection();
		BaseGlobalFeatureExtractorCollection baseFeatures = new BaseGlobalFeatureExtractorCollection();
		IncrementalGlobalFeatureExtractorCollection incFeatures = new IncrementalGlobalFeatureExtractorCollection();

		// Link and OnlyOneHead are added to the ILP up front, while NoCycle is incremental; both
		// global feature collections stay empty, so only the local weights from collection score
		// the edges.
		baseConstraints.addExtractor(new Link());
		baseConstraints.addExtractor(new OnlyOneHead());
		
		incConstraints.addExtractor(new NoCycle());


		model.setBaseConstraintExtractor(baseConstraints);
		model.setBaseGlobalFeatureExtractor(baseFeatures);
		model.setIncrementalConstraintExtractor(incConstraints);
		model.setIncrementalGlobalFeatureExtractor(incFeatures);
		model.setDomainAdaptor(new DepParserDomainAdaptor());
		LinearLocalWeightProvider localWeightProvider = new LinearLocalWeightProvider();
		localWeightProvider.setExtractor(collection);
		model.setLocalWeightProvider(localWeightProvider);

		learner.train(sentences.iterator(), parses.iterator(), model, new LossFunctionMatches());
	}
}
