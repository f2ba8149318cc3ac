package thebeast.applications.deepfried;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static thebeast.applications.deepfried.LLLDRSMalvinaJoiner.*;
import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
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
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovlogic.SimpleMarkovLogicNetwork;

/** Main's default stages, as Main joins them, on the example data in data/lll. */
public class MainStagesTest {

	static final String DIR = "data/lll/";
	static final Set<String> FEATURES = new HashSet<String>(Arrays.asList("2-0", "2-1"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static List<Database> join(String drs, String lll, String dict, String labels, boolean training) throws Exception {
		return new LLLDRSMalvinaJoiner().read(new File(DIR + drs), new File(DIR + lll), new File(DIR + dict),
				new File(DIR + labels), training);
	}

	static List<Database> observations() throws Exception {
		return join("genic_interaction_data.drs", "genic_interaction_linguistic_data.txt", "dictionary_data.txt",
				"trainset10Xvalidated_GOLD-ATE", true);
	}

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
		assertEquals(5, obs.size());
		Database s1 = obs.get(0);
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

	/** The join stage writes obs.dbs; extractRules reads it back and writes the rules. */
	File rules() throws Exception {
		File obs = folder.newFile("obs.dbs");
		PrintStream out = new PrintStream(obs);
		new DatabaseXMLWriter().write(observations(), out);
		out.close();
		MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		new RuleExtractor2().extract(new DatabaseXMLReader().readDatabases(obs), mln, FEATURES);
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
			assertEquals(0.0, formula.getWeight(), 0.0);
			if (formula.getFormula().toString().contains("!forward")) negated++;
		}
		assertEquals(8, negated);
	}
}
