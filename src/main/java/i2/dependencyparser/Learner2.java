/*
 * Trains a dependency-parsing model with an online learner, choosing the extractor classes through
 * options instead of a feature file. main takes the CoNLL-X file and output path as its two
 * positional arguments. The local extractor and the optional incremental and base global
 * extractors are created by reflection from class names given in options. These are attached to
 * one shared Model alongside fixed link, single-head and cycle constraints. The learner is given
 * two solvers, an ILP-based production solver and a Chu-Liu-Edmonds burn-in solver, and the burnIn
 * count, trains on the model, and the model is then written out as a serialized object.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractorCollection;
import i2.BaseGlobalFeatureExtractor;
import i2.BaseGlobalFeatureExtractorCollection;
import i2.I2Solver;
import i2.IncrementalConstraintExtractorCollection;
import i2.IncrementalGlobalFeatureExtractor;
import i2.IncrementalGlobalFeatureExtractorCollection;
import i2.LP_Solve;
import i2.LinearLocalWeightProvider;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;
import i2.Model;
import i2.OnlineLearner;
import i2.util.options.Options;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;

public class Learner2
{
	public static void main(final String[] args) throws IOException
	{
		
		final String usage = "i2.dependencyparser.Learner OPTIONS <conllfile> <featurefile> <outputfile>\n" +
				"Files: \n" +
				"conllfile = CoNLL-X file of dependency parses\n" +
				"featurefile = contains features to use\n" +
				"featureconf = which feature extractor classes are mapped to which prefixes\n" +
				"outputfile = which feature extractor classes are mapped to which prefixes\n" +
				"Options:\n" +
				"-featConf=FILENAME name of file to load feature extractor configuration from\n" +
				"-sentences=INT\n" +
				"-noAverage\n" +
				"-buffersize=INT size of feature vector buffer in bytes\n" +
				"-learnIter=INT\n" +
				"-solveIter=INT\n";
		
		// The 2 matches the two positional arguments, read as index 0 (CoNLL file) and index 1
		// (output file).
		final Options options = new Options(args, 2);

		options.getSet().addOption("learnIter", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("solveIter", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		// burnIn is read as an integer and passed unchanged to the learner's setBurnIn; it
		// defaults to 0.
		options.getSet().addOption("burnIn", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("sentences", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("buffersize", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("featConf", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("feats", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		// local, global-base and global-inc each take a fully qualified class name that is
		// instantiated by reflection further down.
		options.getSet().addOption("local", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("global-base", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("global-inc", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("noAverage", Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("v", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		
		if( !options.check() )
		{
			System.out.println(usage);
			System.exit(1);
		}
		
		final String conll = options.getSet().getData().get(0);
		final String outputFile = options.getSet().getData().get(1);
		
		String featConf = "config/featureloader.conf";
		String feats = "feats/mcd_clustered";
		
		// Defaults here are 15 learning and 5 solver iterations, higher than in Learner.
		int learnIter=15;
		int solveIter=5;
		int sentences=-1;
		int buffersize = 20000000;
		int burnIn = 0;
		final boolean averaging = !options.getSet().isSet("noAverage");
		
		// Each numeric option goes through Integer.parseInt, so a non-integer value throws
		// NumberFormatException and stops the run.
		if(options.getSet().isSet("learnIter"))
			learnIter=Integer.parseInt(options.getSet().getOption("learnIter").getResultValue(0));
		if(options.getSet().isSet("solveIter"))
			solveIter=Integer.parseInt(options.getSet().getOption("solveIter").getResultValue(0));
		if(options.getSet().isSet("sentences"))
			sentences=Integer.parseInt(options.getSet().getOption("sentences").getResultValue(0));
		if(options.getSet().isSet("buffersize"))
			buffersize=Integer.parseInt(options.getSet().getOption("buffersize").getResultValue(0));
		if(options.getSet().isSet("burnIn"))
			burnIn=Integer.parseInt(options.getSet().getOption("burnIn").getResultValue(0));
		if(options.getSet().isSet("featConf")) {
			featConf=options.getSet().getOption("featConf").getResultValue(0);
		}
		if(options.getSet().isSet("feats")) {
			feats = options.getSet().getOption("feats").getResultValue(0);
		}
		
		
		final CoNLLSentenceIterator sentenceIterator = new CoNLLSentenceIterator(sentences, new FileInputStream(conll));
		final CoNLLParseIterator parseIterator = new CoNLLParseIterator(sentences, new FileInputStream(conll));
		
		// Only the factory configuration is loaded here; no feature file is read, and the local
		// extractor is chosen below.
		LocalFeatureExtractorLoader.getInstance().loadFactories(new FileInputStream(featConf));
		final Model model = new Model();
		
		final BaseConstraintExtractorCollection baseConstraints = new BaseConstraintExtractorCollection();
		final IncrementalConstraintExtractorCollection incConstraints = new IncrementalConstraintExtractorCollection();
		final BaseGlobalFeatureExtractorCollection baseFeatures = new BaseGlobalFeatureExtractorCollection();
		final IncrementalGlobalFeatureExtractorCollection incFeatures = new IncrementalGlobalFeatureExtractorCollection();
		baseConstraints.addExtractor(new Link());
		baseConstraints.addExtractor(new OnlyOneHead());
		incConstraints.addExtractor(new NoCycle());
		
		model.setBaseConstraintExtractor(baseConstraints);
		model.setBaseGlobalFeatureExtractor(baseFeatures);
		model.setIncrementalConstraintExtractor(incConstraints);
		model.setIncrementalGlobalFeatureExtractor(incFeatures);
		DepParserDomainAdaptor domainAdaptor = new DepParserDomainAdaptor();
		model.setDomainAdaptor(domainAdaptor);
		
		LinearLocalWeightProvider localWeightProvider = new LinearLocalWeightProvider();
		// The weight provider is attached before its extractor is set; the setExtractor calls
		// below change this same object, so the model sees the result.
		model.setLocalWeightProvider(localWeightProvider);
		// Without a local option the fixed McDonald-style extractor is used; if loading the named
		// class fails, training does not start.
		if(options.getSet().isSet("local")) {
			String localExtractors = options.getSet().getOption("local").getResultValue(0);
			loadLocalExtractors(localExtractors, localWeightProvider);
		}
		else {
			localWeightProvider.setExtractor(new FastStaticMcDonaldExtractor());
		}
		// Global extractors are added to collections that are already attached to the model, so no
		// further setter call is needed.
		if(options.getSet().isSet("global-inc")) {
			String globalExtractors = options.getSet().getOption("global-inc").getResultValue(0);
			loadIncGlobalExtractors(globalExtractors, incFeatures);
		}
		if(options.getSet().isSet("global-base")) {
			String globalExtractors = options.getSet().getOption("global-base").getResultValue(0);
			loadBaseGlobalExtractors(globalExtractors, baseFeatures);
		}
		
		
		OnlineLearner learner = new OnlineLearner();
		// The production solver uses an LP_Solve backend, caps its iterations at solveIter and
		// uses BestLabelPerLink(5) as its approximator.
		I2Solver productionSolver = new I2Solver(new LP_Solve());
		productionSolver.setMaxIterations(solveIter);
		productionSolver.setApproximator(new BestLabelPerLink(5));
		learner.setProductionSolver(productionSolver);
		// The burn-in solver is a separate Chu-Liu-Edmonds solver with a BestLabelPerLink
		// approximator built from its no-argument constructor.
		ChuLiuEdmondsSolver burnInSolver = new ChuLiuEdmondsSolver();
		burnInSolver.setApproximator(new BestLabelPerLink());
		learner.setBurnInSolver(burnInSolver);
		learner.setMaxIterations(learnIter);
		learner.setBurnIn(burnIn);
		learner.setBuffersize(buffersize);
		// The learner is given the training file path as well as the two iterators built from that
		// same file.
		learner.setTrainingFile(conll);
		learner.train(
				sentenceIterator,
				parseIterator,
				model,
				new LossFunctionMatches());
		
		ObjectOutputStream modelOut = new ObjectOutputStream(new FileOutputStream(outputFile));
		modelOut.writeObject(model);
		modelOut.flush();
		modelOut.close();
		
		
	}

	/**
	 * Adds the named incremental global extractor. Only a single class name is used; a
	 * comma-separated list of two or more is silently ignored. Any reflection failure is thrown
	 * as a RuntimeException.
	 */
	private static void loadIncGlobalExtractors(String globalExtractors,
			IncrementalGlobalFeatureExtractorCollection incFeatures) {
		// Splitting "a.B" gives one element, so the loop runs once; splitting "a.B,c.D" gives two
		// and nothing is added. An empty string also splits into one empty name, which makes
		// Class.forName throw ClassNotFoundException, wrapped in a RuntimeException.
		String[] classes = globalExtractors.split(",");
		if(classes.length==1) {
			try {
				for(String extractorClass:classes) {
					// A class that does not implement IncrementalGlobalFeatureExtractor fails this
					// cast with a ClassCastException, which none of the catch blocks wraps.
					IncrementalGlobalFeatureExtractor extractor = (IncrementalGlobalFeatureExtractor) Class.forName(extractorClass).getConstructor().newInstance();
					incFeatures.addExtractor(extractor);
				}
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Loads base global extractors by the same rule as the incremental version: one class name is
	 * instantiated through its public no-argument constructor and added, two or more names are
	 * skipped, and reflection failures become RuntimeExceptions.
	 */
	private static void loadBaseGlobalExtractors(String globalExtractors,
			BaseGlobalFeatureExtractorCollection baseFeatures) {
		String[] classes = globalExtractors.split(",");
		if(classes.length==1) {
			try {
				for(String extractorClass:classes) {
					BaseGlobalFeatureExtractor extractor = (BaseGlobalFeatureExtractor) Class.forName(extractorClass).getConstructor().newInstance();
					baseFeatures.addExtractor(extractor);
				}
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Sets the local extractor from a single class name; lists with more than one name are ignored
	 * and failures are thrown as a RuntimeException.
	 */
	private static void loadLocalExtractors(String localExtractors, LinearLocalWeightProvider localWeightProvider) {
		String[] classes = localExtractors.split(",");
		if(classes.length==1) {
			try {
				// getConstructor finds only a public no-argument constructor; without one,
				// NoSuchMethodException is wrapped and thrown, and the default extractor is not
				// used as a fallback.
				LocalFeatureExtractor extractor = (LocalFeatureExtractor) Class.forName(classes[0]).getConstructor().newInstance();
				localWeightProvider.setExtractor(extractor);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		
		
	}

}
