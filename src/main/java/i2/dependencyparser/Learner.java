/*
 * Trains a dependency-parsing model from a CoNLL-X file and writes it to disk as a serialized Java
 * object. main reads three positional arguments and optional numeric settings. It then opens the
 * training file twice, once for sentences and once for gold parses, both capped by the same
 * sentence count, and loads local feature extractors through the shared loader singleton. A Model
 * is filled with link, single-head and cycle constraints and that local extractor, passed to a
 * large-margin learner's train call, and only then written out.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractorCollection;
import i2.BaseGlobalFeatureExtractorCollection;
import i2.IncrementalConstraintExtractorCollection;
import i2.IncrementalGlobalFeatureExtractorCollection;
import i2.LargeMarginLearner;
import i2.LinearLocalWeightProvider;
import i2.LocalFeatureExtractorCollection;
import i2.LocalFeatureExtractorLoader;
import i2.Model;
import i2.util.options.Options;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Learner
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
		
		// The 3 matches the three positional arguments that are read by index 0 to 2 below.
		final Options options = new Options(args, 3);

		options.getSet().addOption("learnIter", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("solveIter", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("sentences", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("buffersize", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("featConf", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		// Unlike the other options, noAverage takes no value and only its presence is checked.
		options.getSet().addOption("noAverage", Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("v", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		
		// Unknown options or a wrong number of positional arguments end the run with the usage
		// text and exit status 1.
		if( !options.check() )
		{
			System.out.println(usage);
			System.exit(1);
		}
		
		final String conll = options.getSet().getData().get(0);
		final String feats = options.getSet().getData().get(1);
		final String outputFile = options.getSet().getData().get(2);
		// These defaults apply when an option is absent; the default configuration path is
		// relative, so it is resolved against the working directory.
		String featConf = "config/featureloader.conf";
		
		int learnIter=10;
		int solveIter=4;
		int sentences=-1;
		int buffersize = 20000000;
		final boolean averaging = !options.getSet().isSet("noAverage");
		
		// A value that is not an integer makes parseInt throw NumberFormatException, which ends
		// main before any file is opened.
		if(options.getSet().isSet("learnIter"))
			learnIter=Integer.parseInt(options.getSet().getOption("learnIter").getResultValue(0));
		if(options.getSet().isSet("solveIter"))
			solveIter=Integer.parseInt(options.getSet().getOption("solveIter").getResultValue(0));
		if(options.getSet().isSet("sentences"))
			sentences=Integer.parseInt(options.getSet().getOption("sentences").getResultValue(0));
		if(options.getSet().isSet("buffersize"))
			buffersize=Integer.parseInt(options.getSet().getOption("buffersize").getResultValue(0));
		if(options.getSet().isSet("featConf")) {
			featConf=options.getSet().getOption("featConf").getResultValue(0);
		}
		
		
		// Each iterator gets its own stream over the same file and the same sentence limit, so the
		// sentence and parse sequences are read side by side from the start.
		final CoNLLSentenceIterator sentenceIterator = new CoNLLSentenceIterator(sentences, new FileInputStream(conll));
		final CoNLLParseIterator parseIterator = new CoNLLParseIterator(sentences, new FileInputStream(conll));
		
		// The factory configuration is loaded into the singleton first, and the feature file is
		// then read through that same loader.
		LocalFeatureExtractorLoader.getInstance().loadFactories(new FileInputStream(featConf));
		LocalFeatureExtractorCollection collection = LocalFeatureExtractorLoader.getInstance().load(new FileInputStream(feats));
		final Model model = new Model();
		
		final BaseConstraintExtractorCollection baseConstraints = new BaseConstraintExtractorCollection();
		final IncrementalConstraintExtractorCollection incConstraints = new IncrementalConstraintExtractorCollection();
		final BaseGlobalFeatureExtractorCollection baseFeatures = new BaseGlobalFeatureExtractorCollection();
		final IncrementalGlobalFeatureExtractorCollection incFeatures = new IncrementalGlobalFeatureExtractorCollection();
		// Link registers "link" variables that NoCycle later looks up with getVariable("link",
		// ...), so NoCycle relies on Link staying in the base set.
		baseConstraints.addExtractor(new Link());
		baseConstraints.addExtractor(new OnlyOneHead());
		incConstraints.addExtractor(new NoCycle());
		
		model.setBaseConstraintExtractor(baseConstraints);
		// Both global feature collections are attached empty, so only the local extractor
		// contributes features in this entry point.
		model.setBaseGlobalFeatureExtractor(baseFeatures);
		model.setIncrementalConstraintExtractor(incConstraints);
		model.setIncrementalGlobalFeatureExtractor(incFeatures);
		model.setDomainAdaptor(new DepParserDomainAdaptor());
		
		LinearLocalWeightProvider localWeightProvider = new LinearLocalWeightProvider();
		localWeightProvider.setExtractor(collection);
		model.setLocalWeightProvider(localWeightProvider);
		
		LargeMarginLearner learner = new LargeMarginLearner();
		learner.setMaxIterations(learnIter);
		learner.setSolveIterations(solveIter);
		learner.setBuffersize(buffersize);
		learner.train(
				sentenceIterator,
				parseIterator,
				model,
				new LossFunctionMatches());
		
		// The whole object graph reachable from the model is serialized; the stream is closed only
		// if writing succeeds.
		ObjectOutputStream modelOut = new ObjectOutputStream(new FileOutputStream(outputFile));
		modelOut.writeObject(model);
		modelOut.flush();
		modelOut.close();
		
		
	}

}
