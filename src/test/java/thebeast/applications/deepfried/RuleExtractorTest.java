/*
 * Checks two rule extractors against tiny hand-written observation databases. read() wraps the
 * given tuples XML in a single closed-world database named s1, writes it to a temporary file and
 * parses it back, so each test can state its observations as XML. RuleExtractor2 is expected to
 * turn each path's feature atom into a Horn clause whose head sign follows that path's forward
 * label. RuleExtractor is expected to add a clause for the path that joins two DRs related by
 * genic_interaction, alongside the other rules counted in the test.
 */
package thebeast.applications.deepfried;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.DatabaseXMLReader;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovlogic.SimpleMarkovLogicNetwork;

public class RuleExtractorTest {

	/**
	 * The argument must be one or more tuples elements; the temporary file is removed when the JVM
	 * exits.
	 */
	static List<Database> read(String databases) throws Exception {
		File file = File.createTempFile("obs", ".dbs");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<databases><database name=\"s1\" closedworld=\"true\">"
				+ databases + "</database></databases>");
		writer.close();
		return new DatabaseXMLReader().readDatabases(file);
	}

	/**
	 * Drops the weights but keeps the network's order, so the list comparisons below also check
	 * rule order.
	 */
	static List<Formula> formulas(SimpleMarkovLogicNetwork mln) {
		List<Formula> result = new LinkedList<Formula>();
		for (MarkovFormula formula : mln.getFormulae()) result.add(formula.getFormula());
		return result;
	}

	@Test
	public void pathRulesHaveTheHeadSignOfTheObservedForwardAtom() throws Exception {
		// P0 is labelled forward with _agent in the backward direction; P1 is not forward, with
		// _agent forward.
		List<Database> observations = read("<tuples predicate=\"forward\" types=\"path\">"
				+ "<tuple terms=\"P0\" true=\"yes\"/><tuple terms=\"P1\" true=\"no\"/></tuples>"
				+ "<tuples predicate=\"onpath1-0\" types=\"path,rel,forward\">"
				+ "<tuple terms=\"P0,_agent,backward\" true=\"yes\"/><tuple terms=\"P1,_agent,forward\" true=\"yes\"/></tuples>");
		SimpleMarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		// The feature set 1-0 selects which path features become rules.
		new RuleExtractor2().extract(observations, mln, new HashSet<String>(Arrays.asList("1-0")));

		FormulaBuilder builder = new FormulaBuilder();
		builder.atomByText(LLLDRSMalvinaJoiner.ONPATH1_03, "$p", "_agent", "backward");
		builder.atomByText(LLLDRSMalvinaJoiner.FORWARD1, "$p");
		builder.hornClause();
		Formula positive = builder.popFormula();
		builder.atomByText(LLLDRSMalvinaJoiner.ONPATH1_03, "$p", "_agent", "forward");
		builder.atomByText(LLLDRSMalvinaJoiner.FORWARD1, "$p");
		builder.negation();
		builder.hornClause();
		// The positive clause for P0 comes before the negated one for P1, following the order of
		// the observed paths.
		assertEquals(Arrays.asList(positive, builder.popFormula()), formulas(mln));
	}

	@Test
	public void pathsBetweenInteractingGenesBecomeRules() throws Exception {
		// DR0 and DR2 interact and are linked only through DR1: DR1 is the _agent source toward
		// DR0 and the _patient source toward DR2.
		List<Database> observations = read("<tuples predicate=\"genic_interaction\" types=\"dr,dr\">"
				+ "<tuple terms=\"DR0,DR2\" true=\"yes\"/></tuples>"
				+ "<tuples predicate=\"_agent\" types=\"dr,dr\"><tuple terms=\"DR1,DR0\" true=\"yes\"/></tuples>"
				+ "<tuples predicate=\"_patient\" types=\"dr,dr\"><tuple terms=\"DR1,DR2\" true=\"yes\"/></tuples>");
		SimpleMarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
		new RuleExtractor().extract(observations, mln, new HashSet<String>(Arrays.asList("2-0")));

		FormulaBuilder builder = new FormulaBuilder();
		builder.atomByText(RuleExtractor.CONNECTED, "$x", "$a1");
		builder.atomByText(new Predicate("_agent", LLLDRSJoiner.DR, LLLDRSJoiner.DR), "$a1", "$a2");
		builder.atomByText(new Predicate("_patient", LLLDRSJoiner.DR, LLLDRSJoiner.DR), "$a2", "$a3");
		builder.atomByText(RuleExtractor.CONNECTED, "$a3", "$y");
		builder.atomByText(RuleExtractor.INTERACTION, "$x", "$y");
		// hornClause quantifies every variable, so the expected clause compares equal to an
		// extracted one whatever the constants.
		builder.hornClause();
		List<Formula> formulas = formulas(mln);
		// 4 hard rules, 2 per binary dr predicate, 1 rule for the path DR0 <-_agent- DR1 -_patient-> DR2
		assertEquals(4 + 3 * 2 + 1, formulas.size());
		// Checked by membership because the test fixes no position for the path rule among the
		// others.
		assertTrue(formulas.contains(builder.popFormula()));
	}
}
