package thebeast.applications.deepfried;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static thebeast.applications.deepfried.MainStagesTest.holds;
import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.createAtom;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.term.Constant;

/** The older joiners, LLLDRSJoiner and LLLDRSJoiner2, and the referents all three joiners invent. */
public class JoinersTest {

	/**
	 * Relative to the working directory.
	 */
	static final String DIR = "data/lll/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A constant of the referent type LLLDRSJoiner.DR.
	 */
	static Constant dr(String name) {
		return new Constant(name, LLLDRSJoiner.DR);
	}

	@Test
	public void oldJoinerGivesEachGeneItsOwnReferent() throws Exception {
		// test records have no genic_interactions line; T2 has no DRS, so its genes get DR0 and DR1
		List<Database> test = new LLLDRSJoiner().read(new File(DIR + "basic_test_data.drs"),
				new File(DIR + "enriched_test_data.txt"), new File(DIR + "dictionary_data_test.txt"), false);
		// One database per record.
		assertEquals(3, test.size());
		assertTrue(test.get(1).getValue(createAtom(LLLDRSJoiner.GENE, dr("DR1"))));
		// sigK in S4 has no referent
		Database s4 = new LLLDRSJoiner().read(new File(DIR + "genic_interaction_data.drs"),
				new File(DIR + "genic_interaction_linguistic_data.txt"), new File(DIR + "dictionary_data.txt"), true).get(3);
		assertTrue(s4.getValue(createAtom(LLLDRSJoiner.GENE, dr("NoDR0"))));
		// in A2 the prop's argument e1 (DR1) is an event, so the preds of its DRS relate to it
		Database a2 = new LLLDRSJoiner().read(new File("data/genic_interaction_data.drs"),
				new File("data/genic_interaction_linguistic_data.txt"), new File("data/dictionary_data.txt"), true).get(1);
		assertTrue(holds(a2, new Predicate("_activate2", LLLDRSJoiner.DR, LLLDRSJoiner.DR), "DR1", "DR3"));
	}

	@Test
	public void inventedReferentsStayApartFromTheOthers() throws Exception {
		// S1 and S4 of the example, "to" (2) named as an interacting gene
		File lll = folder.newFile();
		FileWriter writer = new FileWriter(lll);
		// Each record is tab-separated key and value lines; S4 lists words 0 and 4 only, so index
		// 2 has no word.
		writer.write("ID\tS1\nsentence\tGerE activates sigK\nwords\tword(0,'GerE',0,3) word(2,'sigK',15,18)\n"
				+ "lemmas\nsyntactic_relations\ngenic_interactions\tgenic_interaction(0,2)\n"
				+ "ID\tS4\nsentence\tGerE binds to the sigK promoter\nwords\tword(0,'GerE',0,3) word(4,'sigK',18,21)\n"
				+ "lemmas\nsyntactic_relations\ngenic_interactions\tgenic_interaction(0,2)\n");
		writer.close();
		File drs = new File(DIR + "genic_interaction_data.drs");
		File dict = new File(DIR + "dictionary_data.txt");
		// get(1) is S4, the second record written.
		Database old = new LLLDRSJoiner().read(drs, lll, dict, true).get(1);
		// The invented referent must not collapse into DR0: no DR0 to DR0 interaction.
		assertFalse(old.getValue(createAtom(LLLDRSJoiner.GENIC_INTERACTION, dr("DR0"), dr("DR0"))));
		List<Database> joined2 = new LLLDRSJoiner2().read(drs, lll, dict, true);
		// S1's POS tags leave the words of its referents alone; onpath1-1r atoms in their predicate's order
		assertTrue(holds(joined2.get(0), LLLDRSJoiner2.HAS_WORD, "DR0", "GerE"));
		assertTrue(holds(joined2.get(0), LLLDRSJoiner2.ONPATH1_1r4, "P0", "_agent2", "_activate1", "backward"));
		Database s4 = joined2.get(1);
		// G1 maps to the invented NoDR0, not to a referent of the DRS.
		assertTrue(holds(s4, LLLDRSJoiner2.GENE_DR, "G1", "NoDR0"));
		// Neither a self-interaction on DR0 nor one from DR0 to NoDR0 may appear.
		assertFalse(s4.getValue(createAtom(LLLDRSJoiner2.GENIC_INTERACTION_DR, dr("DR0"), dr("DR0"))));
		assertFalse(s4.getValue(createAtom(LLLDRSJoiner2.GENIC_INTERACTION_DR, dr("DR0"), dr("NoDR0"))));
		Database malvina = new LLLDRSMalvinaJoiner().read(drs, lll, dict, new File(DIR + "trainset10Xvalidated_GOLD-ATE"),
				true).get(1);
		// The third joiner keeps NoDR0 apart from DR0 the same way.
		assertFalse(malvina.getValue(createAtom(LLLDRSMalvinaJoiner.GENIC_INTERACTION_DR, dr("DR0"), dr("NoDR0"))));
	}
}
