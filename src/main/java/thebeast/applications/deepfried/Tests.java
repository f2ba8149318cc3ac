/*
 * Runs the deepfried pipeline end to end in three stages switched by local flags. The first joins
 * the raw data files into databases and writes them to data/lll/obs.dbs. The second reads them
 * back and extracts rules with RuleExtractor into an MLN file named after the sorted feature set.
 * The third reads that MLN and estimates its weights. Stages pass data only through these files,
 * so a stage switched on alone needs the earlier stage's file on disk.
 */
package thebeast.applications.deepfried;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import org.dom4j.DocumentException;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.DatabaseXMLReader;
import thebeast.firstorderlogic.DatabaseXMLWriter;
import thebeast.markovlogic.LBFGSBPseudoLikelihoodFormulaWeightEstimator;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovlogic.SimpleMarkovLogicNetwork;
import thebeast.util.Utilities;

public class Tests extends TestCase {

  public void testAll() throws DocumentException, IOException {
    LLLDRSJoiner joiner = new LLLDRSJoiner();
    boolean joinLLLDRS = true;
    boolean extractRules = true;
    boolean learnWeights = true;

    HashSet<String> featuresToUse = new HashSet<String>();
    // Only feature 2-1 is passed to the extractor, and the same set names the MLN file in both the
    // writing and reading stages.
    featuresToUse.add("2-1");

    if (joinLLLDRS) {
      List<Database> observations = joiner.read(
              new File("data/genic_interaction_data.drs"),
              new File("data/genic_interaction_linguistic_data.txt"),
              new File("data/dictionary_data.txt"), true);
      DatabaseXMLWriter writer = new DatabaseXMLWriter();
      PrintStream obs = new PrintStream(new File("data/lll/obs.dbs"));
      writer.write(observations, obs);
      obs.close();
    }

    if (extractRules) {
      DatabaseXMLReader reader = new DatabaseXMLReader();
      List<Database> observations = reader.readDatabases(new File("data/lll/obs.dbs"));
      RuleExtractor extractor = new RuleExtractor();
      MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
      extractor.extract(observations, mln, featuresToUse);
      mln.write(new File("data/lll/" + featureSetString(featuresToUse) + ".mln"));
    }
    if (learnWeights) {
      MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
      mln.read(new File("data/lll/" + featureSetString(featuresToUse) + ".mln"));
      System.out.println("number of formulae: " + mln.getFormulae().size());
      System.out.println("Learn weights");
      LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator =
              new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
      estimator.setMarkovLogicNetwork(mln);
      estimator.estimate();
    }


  }

  /**
   * Sorting makes the name independent of the set's iteration order, so the writing and reading
   * stages derive the same file name from the same set.
   */
  protected String featureSetString(Set<String> featuresToUse) {
    LinkedList<String> sorted = new LinkedList<String>(featuresToUse);
    Collections.sort(sorted);
    return Utilities.separatedList(sorted, "_");
  }


}
