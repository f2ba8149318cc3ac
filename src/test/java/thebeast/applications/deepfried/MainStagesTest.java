/*
 * Runs the pipeline's default stages end to end on the example files under data/lll. The stages
 * are joining the DRS, linguistic, dictionary and label files into one database per sentence,
 * extracting path rules, learning their weights, writing a submission and emitting maxent events.
 * The helpers chain as the stages do: observations() joins the training files, obsDbs() writes
 * them to XML and reads them back, rules() extracts the 2-0 and 2-1 rules from that copy into an
 * .mln file, and learned() fits weights on it plus the coreference sentences. Each test rebuilds
 * the chain it needs, writing every file into a TemporaryFolder that is discarded after the test.
 */
package thebeast.applications.deepfried;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static thebeast.applications.deepfried.LLLDRSMalvinaJoiner.*;
import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.DatabaseXMLReader;
import thebeast.firstorderlogic.DatabaseXMLWriter;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.markovlogic.LBFGSBPseudoLikelihoodFormulaWeightEstimator;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovlogic.SimpleMarkovLogicNetwork;

/** Main's default stages, as Main joins them, on the example data in data/lll. */
public class MainStagesTest {

	/**
	 * A relative path, so it resolves against the working directory and the tests must run from
	 * the project root.
	 */
	static final String DIR = "data/lll/";
	/**
	 * The feature names handed to both RuleExtractor2 and MaxentFeatureExtractor; the same pair
	 * names the rules file written in rules().
	 */
	static final Set<String> FEATURES = new HashSet<String>(Arrays.asList("2-0", "2-1"));

	/**
	 * Gives each test a fresh folder, so the fixed file names used by rules() and learned() do not
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each name is resolved under DIR; the training flag is passed through, and with false the
	 * test sentences get no true forward atoms, as the submission test checks.
	 */
	static List<Database> join(String drs, String lll, String dict, String labels, boolean training) throws Exception {
		return new LLLDRSMalvinaJoiner().read(new File(DIR + drs), new File(DIR + lll), new File(DIR + dict),
				new File(DIR + labels), training);
	}

	/**
	 * The five labelled training sentences, in file order, so index 0 is S1 and index 3 is S4.
	 */
	static List<Database> observations() throws Exception {
		return join("genic_interaction_data.drs", "genic_interaction_linguistic_data.txt", "dictionary_data.txt",
				"trainset10Xvalidated_GOLD-ATE", true);
	}

	/**
	 * True when the database has at least one atom matching the pattern; terms are parsed as
	 * atomByText parses them, so a $-prefixed term would act as a variable.
	 */
	static boolean holds(Database db, Predicate predicate, String... terms) {
		FormulaBuilder builder = new FormulaBuilder();
		builder.atomByText(predicate, terms);
		return db.getMatchingAtoms((Atom) builder.popFormula()).iterator().hasNext();
	}

	@Test
	public void corefAndTrainingSentencesJoinIntoOneDatabaseEach() throws Exception {
		assertEquals(2, join("genic_interaction_data_coref.drs", "genic_interaction_linguistic_data_coref.txt",
				"dictionary_data.txt", "trainset10Xvalidated_GOLD-ATE", true).size());
		List<Database> obs = observations();
		// One database per training sentence, and two for the coreference files checked just
		// above.
		assertEquals(5, obs.size());
		Database s1 = obs.get(0);
		// In S1, path P0 carries the gold interaction and P1 does not, so their forward atoms
		// differ.
		assertTrue(s1.getValue(createAtom(FORWARD1, new Constant("P0", PATH))));
		assertFalse(s1.getValue(createAtom(FORWARD1, new Constant("P1", PATH))));
		assertTrue(holds(s1, ONPATH2_05, "P0", "_agent2", "backward", "_patient2", "forward"));
		// the POS tags of S1 leave the words of its referents alone
		assertTrue(holds(s1, HAS_WORD, "DR0", "GerE"));
		// sigK in S4 has no referent: its fallback name stays apart from the DRS's DR0
		Database s4 = obs.get(3);
		assertTrue(holds(s4, GENE_DR, "G1", "NoDR0"));
		assertTrue(holds(s4, GENEPAIR, "P0", "'GerE'", "'SigK'"));
	}

	@Test
	public void pathFeaturesFollowTheOrderOfTheirPredicates() throws Exception {
		List<Database> obs = observations();
		Database s1 = obs.get(0);
		// GerE <-_agent- activate: the right node's unary atom comes before the direction
		assertTrue(holds(s1, ONPATH1_1r4, "P0", "_agent2", "_activate1", "backward"));
		assertTrue(holds(s1, SYN1_1rGRAM, "P0", "backward", "subj:V-N", "'+activate'"));
		// GerE <-subj- binds -mod_pp-> promoter -mod_att-> sigK, the edges in path order
		assertTrue(holds(obs.get(3), SYN3GRAM, "P0", "subj:V-N", "backward", "mod_pp:V-N", "forward",
				"mod_att:N-N", "forward"));
	}

	/** The join stage writes obs.dbs; the later stages read it back. */
	List<Database> obsDbs() throws Exception {
		// newFile() without a name picks a unique file, which matters because learned() calls
		// obsDbs() directly and again through rules() in the same test.
		File obs = folder.newFile();
		PrintStream out = new PrintStream(obs);
		new DatabaseXMLWriter().write(observations(), out);
		out.close();
		// Reading back means the later stages see only what the XML format keeps, not the joiner's
		// in-memory databases.
		return new DatabaseXMLReader().readDatabases(obs);
	}

	File rules() throws Exception {
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		new RuleExtractor2().extract(obsDbs(), mln, FEATURES);
		File file = folder.newFile("2-0_2-1.mln");
		mln.write(file);
		return file;
	}

	@Test
	public void rulesOfEveryPathFeatureWithTheSignOfItsLabel() throws Exception {
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		mln.read(rules());
		// one rule per distinct 2-0 and 2-1 feature of the paths, a negated head for false paths
		assertEquals(12, mln.getFormulae().size());
		int negated = 0;
		for (MarkovFormula formula : mln.getFormulae()) {
			// Extraction leaves every weight at zero; only learned() sets them.
			assertEquals(0.0, formula.getWeight(), 0.0);
			// Detects a negated head by the printed text of the formula, so 8 of the 12 rules come
			// from paths labelled false.
			if (formula.getFormula().toString().contains("!forward")) negated++;
		}
		assertEquals(8, negated);
	}

	/** learnWeights with no fold arguments: all observations and the coreference data. */
	File learned() throws Exception {
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		mln.read(rules());
		// Copied into a new list so the reader's list is left as is when the coreference sentences
		// are appended.
		List<Database> train = new LinkedList<Database>(obsDbs());
		train.addAll(join("genic_interaction_data_coref.drs", "genic_interaction_linguistic_data_coref.txt",
				"dictionary_data.txt", "trainset10Xvalidated_GOLD-ATE", true));
		LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator = new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
		estimator.setMarkovLogicNetwork(mln);
		estimator.setMaxIterations(80);
		estimator.setObservations(train);
		estimator.estimate();
		File file = folder.newFile("2-0_2-1_f-1of10s0.mln");
		mln.write(file);
		return file;
	}

	@Test
	public void learnedWeightsBackEveryRuleTheDataAgreesWith() throws Exception {
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		mln.read(learned());
		// Learning keeps the rule count, and every weight, including those of negated heads, ends
		// up above zero.
		assertEquals(12, mln.getFormulae().size());
		for (MarkovFormula formula : mln.getFormulae())
			assertTrue(formula.getWeight() > 0);
	}

	@Test
	public void submissionListsThePredictedInteractionsOfTheTestSentences() throws Exception {
		List<Database> test = join("basic_test_data.drs", "enriched_test_data.txt", "dictionary_data_test.txt",
				"testsetRelationsGOLD-ATEN", false);
		for (Database db : test)
			assertFalse(db.getTrueAtoms(FORWARD1).iterator().hasNext());
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		mln.read(learned());
		File submission = folder.newFile();
		new LLLEvaluation(mln).printLLL(test, submission);
		List<String> lines = new LinkedList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(submission));
		// Only the genic_interactions lines are kept, one per test sentence in order, each
		// followed by a tab and the predicted pair when there is one.
		for (String line; (line = reader.readLine()) != null; )
			if (line.startsWith("genic_interactions")) lines.add(line);
		reader.close();
		// T2 has no DRS, so none of the path rules applies to it
		assertEquals(Arrays.asList("genic_interactions\tgenic_interaction('GerE','CotA')", "genic_interactions",
				"genic_interactions\tgenic_interaction('SigK','CotD')"), lines);
	}

	@Test
	public void maxentEventsCarryTheLabelAndThePathFeatures() throws Exception {
		File file = folder.newFile();
		new MaxentFeatureExtractor().extract(obsDbs(), FEATURES, file.getPath());
		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Each event line is the label, then dummy, then each feature followed by a space, which
		// leaves a trailing space.
		assertEquals("true dummy onpath2-0_agent2backward_patient2forward "
				+ "onpath2-1_agent2backward_activate1_patient2forward onpath2-1_agent2backward_event1_patient2forward ",
				reader.readLine());
		assertTrue(reader.readLine().startsWith("false dummy onpath2-0_patient2backward_agent2forward "));
		reader.close();
	}
}
