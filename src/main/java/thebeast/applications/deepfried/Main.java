/*
 * Drives the genic-interaction experiments as a pipeline of stages, switched on by local booleans
 * and system properties, which pass data through files in ../../data/lll/. Training databases are
 * joined from text and DRS inputs and saved as obs.dbs, and rules are extracted into an .mln named
 * after the feature set. Weights are learned on all data or one fold and written to a fold-named
 * .mln, which is then evaluated or used to label the test set. Later stages read the files that
 * earlier stages wrote, so a disabled stage's output must already exist.
 */
package thebeast.applications.deepfried;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.dom4j.DocumentException;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.DatabaseXMLReader;
import thebeast.firstorderlogic.DatabaseXMLWriter;
import thebeast.markovlogic.LBFGSBPseudoLikelihoodFormulaWeightEstimator;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovlogic.SimpleMarkovLogicNetwork;
import thebeast.util.Utilities;

public class Main {

    public static void main(String[] args) throws DocumentException, IOException {

        // The stages off by default are switched on with -D<flag>=true, e.g. -Devaluate=true.
        boolean joinLLLDRS = true;
        boolean extractRules = true;
        boolean learnWeights = true;
        boolean evaluate = Boolean.getBoolean("evaluate");
        boolean extractMaxent = Boolean.getBoolean("extractMaxent");
        boolean evaluateMaxent = Boolean.getBoolean("evaluateMaxent");
        boolean crossfold = Boolean.getBoolean("crossfold");
        // With addCoref set, the coref databases join every training list but never a test fold.
        boolean testData = true;
        boolean addCoref = true;
        String resultPrefix = "withwithout_neg";
        String file = "genic_interaction_linguistic_data";
        String drsFile = "genic_interaction_data.drs";
        String testDRSFile = "basic_test_data.drs";
        String directory = "../../data/lll/";
        // Seed 0 matches LLLEvaluation.crossValidation's seed, and both randomize copies shuffle
        // the same way, so with equal folds, fold k here tests the same databases as fold k there.
        long seed = 0;
        int maxIter = 80;
        // args[0] picks one fold to hold out; with no argument it is -1, meaning all observations
        // train. args[1] sets folds, 10 by default. A non-numeric argument makes parseInt throw.
        int fold = args.length > 0 ? Integer.parseInt(args[0]) : -1;
        int folds = args.length > 1 ? Integer.parseInt(args[1]) : 10;
        // These feature names go to the extractors, and their sorted join names every model file.
        HashSet<String> featuresToUse = new HashSet<String>();
        featuresToUse.add("2-0");
        featuresToUse.add("2-1");


        List<Database> observations = null;
        List<Database> coref = null;
        LLLDRSMalvinaJoiner coRefJoiner = new LLLDRSMalvinaJoiner();
        // The coref databases are read on every run, whatever stages are enabled.
        coref = coRefJoiner.read(new File(directory + "genic_interaction_data_coref.drs"),
                new File(directory + "genic_interaction_linguistic_data_coref.txt"),
                new File(directory + "dictionary_data.txt"),
                new File(directory + "trainset10Xvalidated_GOLD-ATE"), true);
        System.out.println("loaded " + coref.size());
        if (joinLLLDRS) {
            LLLDRSMalvinaJoiner joiner = new LLLDRSMalvinaJoiner();
            observations = joiner.read(new File(directory + drsFile),
                    new File(directory + file + ".txt"),
                    new File(directory + "dictionary_data.txt"),
                    new File(directory + "trainset10Xvalidated_GOLD-ATE"), true);
            DatabaseXMLWriter writer = new DatabaseXMLWriter();
            // obs.dbs is the handoff between stages: each later stage re-reads it rather than
            // using the joined list.
            PrintStream obs = new PrintStream(new File(directory + "obs.dbs"));
            writer.write(observations, obs);
            obs.close();
        }

        if (extractRules) {

            DatabaseXMLReader reader = new DatabaseXMLReader();
            observations = reader.readDatabases(new File(directory + "obs.dbs"));
            RuleExtractor2 extractor = new RuleExtractor2();
            MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
            extractor.extract(observations, mln, featuresToUse);
            // Rule file named by featureSetString, read by the weight-learning and crossfold
            // stages.
            mln.write(new File(directory + featureSetString(featuresToUse) + ".mln"));

        }

        if (extractMaxent) {
            DatabaseXMLReader reader = new DatabaseXMLReader();
            observations = reader.readDatabases(new File(directory + "obs.dbs"));
            MaxentFeatureExtractor extractor = new MaxentFeatureExtractor();
            extractor.extract(observations, featuresToUse, directory + "maxent/" + featureSetString(featuresToUse) + ".train");
        }

        if (evaluateMaxent) {
            DatabaseXMLReader reader = new DatabaseXMLReader();
            observations = reader.readDatabases(new File(directory + "obs.dbs"));
            MaxentWrapper wrapper = new MaxentWrapper();
            wrapper.crossfold(10, directory + "maxent/" + featureSetString(featuresToUse) + ".train");
        }


        if (learnWeights || evaluate || crossfold) {
            DatabaseXMLReader reader = new DatabaseXMLReader();
            observations = reader.readDatabases(new File(directory + "obs.dbs"));
            MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
            List<Database> testFold = null;
            List<Database> trainFold = null;
            if (fold != -1) {
                Random random = new Random(seed);
                ArrayList<Database> randomized = randomize(observations, random);
                // Same fold cut as crossValidation: blocks of size/folds, with leftover databases
                // at the end always used for training. A fold index whose block runs past the list
                // makes subList throw IndexOutOfBoundsException.
                int foldSize = randomized.size() / folds;
                testFold = randomized.subList(fold * foldSize, (fold + 1) * foldSize);
                trainFold = new LinkedList<Database>();
                if (fold > 0) trainFold.addAll(randomized.subList(0, fold * foldSize));
                trainFold.addAll(randomized.subList((fold + 1) * foldSize, randomized.size()));
                if (addCoref) trainFold.addAll(coref);
            } else {
                // Without a fold, all observations are used for training, so evaluate below scores
                // the training data itself.
                trainFold = new LinkedList<Database>(observations);
                if (addCoref) trainFold.addAll(coref);
            }

            if (learnWeights) {

                mln.read(new File(directory + featureSetString(featuresToUse) + ".mln"));
                LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator =
                        new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
                estimator.setMarkovLogicNetwork(mln);
                estimator.setMaxIterations(maxIter);
                System.out.println("number of sentences: " + trainFold.size());
                System.out.println("number of formulae: " + mln.getFormulae().size());

                System.out.println("Learn weights");
                estimator.setObservations(trainFold);
                estimator.estimate();
                // Weight file name; e.g. fold -1, folds 10, seed 0 append "_f-1of10s0.mln" to the
                // feature string. evaluate and testData read the same name, so they need the same
                // arguments.
                mln.write(new File(directory + featureSetString(featuresToUse) + "_f" + fold + "of" + folds + "s" + seed + ".mln"));

            }

            if (evaluate) {
                mln.read(new File(directory + featureSetString(featuresToUse) + "_f" + fold + "of" + folds + "s" + seed + ".mln"));
                LLLEvaluation evaluation = new LLLEvaluation(mln);
                evaluation.evaluateForward(fold != -1 ? testFold : observations);
                System.out.println("Accuracy: " + evaluation.getAccuracy());
                System.out.println("Precision: " + evaluation.getPrecision());
                System.out.println("Recall: " + evaluation.getRecall());
                System.out.println("F1: " + evaluation.getF1());
            }

            if (crossfold) {
                // crossValidation trains per fold itself, adding the coref databases as extra
                // training data when addCoref is set.
                mln.read(new File(directory + featureSetString(featuresToUse) + ".mln"));
                LLLEvaluation evaluation = new LLLEvaluation(mln);
                evaluation.crossValidation(folds, maxIter, observations, addCoref ? coref : null);
                System.out.println("Accuracy: " + evaluation.getCvAccuracy());
                System.out.println("Precision: " + evaluation.getCvPrecision());
                System.out.println("Recall: " + evaluation.getCvRecall());
                System.out.println("F1: " + evaluation.getCvF1());
            }
        }
        
        // Joins the test inputs, saves them as test.dbs, and labels them with the weights from the
        // fold-named file, writing the result under submit/, named by resultPrefix and the feature
        // string.
        if (testData) {

            MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
            LLLDRSMalvinaJoiner joiner = new LLLDRSMalvinaJoiner();
            String testFile = "enriched_test_data";
            observations = joiner.read(new File(directory + testDRSFile),
                    new File(directory + testFile + ".txt"),
                    new File(directory + "dictionary_data_test.txt"),
                    new File(directory + "testsetRelationsGOLD-ATEN"),
                    false);
            DatabaseXMLWriter writer = new DatabaseXMLWriter();
            PrintStream obs = new PrintStream(new File(directory + "test.dbs"));
            writer.write(observations, obs);
            obs.close();
            mln.read(new File(directory + featureSetString(featuresToUse) + "_f" + fold + "of" + folds + "s" + seed + ".mln"));
            LLLEvaluation evaluation = new LLLEvaluation(mln);
            evaluation.printLLL(observations, new File("../../data/lll/submit/" + resultPrefix + featureSetString(featuresToUse) + ".txt"));
        }

    }


    /**
     * Same shuffle as LLLEvaluation's private copy, so fold numbering here and in crossValidation
     * agree.
     */
    private static ArrayList<Database> randomize(List<Database> observations, Random random) {
        ArrayList<Database> copy = new ArrayList<Database>(observations);
        ArrayList<Database> randomized = new ArrayList<Database>(observations.size());
        while (copy.size() > 0) {
            int index = random.nextInt(copy.size());
            Database next = copy.get(index);
            randomized.add(next);
            copy.remove(index);
        }
        return randomized;
    }

    /**
     * Sorting makes the name independent of HashSet iteration order, so the same features always
     * map to the same file names.
     */
    public static String featureSetString(Set<String> featuresToUse) {
        LinkedList<String> sorted = new LinkedList<String>(featuresToUse);
        Collections.sort(sorted);
        return Utilities.separatedList(sorted, "_");
    }
}
