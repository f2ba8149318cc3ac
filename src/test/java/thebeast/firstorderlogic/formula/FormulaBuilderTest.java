/*
 * Tests how FormulaBuilder builds formulas and how the visitors ground and prove them. clause()
 * builds onpath1-0($p,$r) => forward($p) on the builder's stack. The tests check its quantifier
 * nesting, ground it by hand with QuantifierGrounder and prove it against a SimpleDatabase. They
 * also expand it over a Constants that has no constants of one type, and check when isCNF holds
 * for conjunctions.
 */
package thebeast.firstorderlogic.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static thebeast.firstorderlogic.simple.SimpleFormulaFactory.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.FormulaGrounder;
import thebeast.firstorderlogic.visitor.FreeVariableCollector;
import thebeast.firstorderlogic.visitor.GroundFormulaProver;
import thebeast.firstorderlogic.visitor.QuantifierGrounder;

public class FormulaBuilderTest {

	static final Type PATH = new Type("path");
	static final Type REL = new Type("rel");
	static final Predicate ONPATH = new Predicate("onpath1-0", PATH, REL);
	/**
	 * The false argument makes forward a hidden predicate; SimpleMarkovLogicNetworkTest checks
	 * isObservable for the same construction.
	 */
	static final Predicate FORWARD = new Predicate("forward", false, PATH);
	static final Variable P = new Variable("p", PATH), R = new Variable("r", REL);

	/** onpath1-0($p,$r) => forward($p), with $r bound inside $p. */
	static Formula clause() {
		FormulaBuilder builder = new FormulaBuilder();
		// A $ prefix makes the term a variable; hornClause then pops the head, pushed last, and
		// the body before it.
		builder.atomByText(ONPATH, "$p", "$r");
		builder.atomByText(FORWARD, "$p");
		builder.hornClause();
		return builder.popFormula();
	}

	@Test
	public void hornClauseBindsHeadVariablesOutsideBodyVariables() {
		Formula clause = clause();
		Universal outer = (Universal) clause;
		assertEquals(P, outer.getVariable());
		// $p, which appears in the head, is bound by the outer quantifier, and $r, which appears
		// only in the body, by the inner one.
		Universal inner = (Universal) outer.getFormula();
		assertEquals(R, inner.getVariable());
		Implication implication = (Implication) inner.getFormula();
		assertEquals(createAtom(ONPATH, P, R), implication.getFormula1());
		assertEquals(createAtom(FORWARD, P), implication.getFormula2());
		FreeVariableCollector collector = new FreeVariableCollector();
		clause.accept(collector);
		assertTrue(collector.getResult().isEmpty());
	}

	@Test
	public void groundedClauseIsProvedAgainstADatabase() {
		final SimpleDatabase db = new SimpleDatabase();
		Constant p0 = new Constant("P0", PATH), p1 = new Constant("P1", PATH), agent = new Constant("_agent", REL);
		db.setValue(createAtom(ONPATH, p0, agent), true);
		db.setValue(createAtom(ONPATH, p1, agent), true);
		db.setValue(createAtom(FORWARD, p0), true);
		db.setValue(createAtom(FORWARD, p1), false);
		GroundFormulaProver prover = new GroundFormulaProver() {
			public boolean proveAtom(Atom atom) {
				return db.getValue(atom);
			}
		};
		// $r stays fixed at _agent while $p is overwritten on each pass, so every grounding sees a
		// complete mapping.
		Map<Variable, Constant> mapping = new HashMap<Variable, Constant>();
		mapping.put(R, agent);
		for (Constant path : Arrays.asList(p0, p1)) {
			mapping.put(P, path);
			// A new grounder per pass, because the mapping is read when the grounder is built.
			QuantifierGrounder grounder = new QuantifierGrounder(mapping);
			clause().accept(grounder);
			Formula ground = grounder.getResult();
			assertTrue(ground.isGrounded());
			assertEquals(createAtom(FORWARD, path), ((Implication) ground).getFormula2());
			ground.accept(prover);
			// P0 has a true body and a true head, so its grounding holds; P1 has a true body but a
			// false head, so its grounding fails.
			assertEquals(path == p0, prover.getResult());
		}
	}

	@Test
	public void expansionOverATypeWithoutConstantsIsEmpty() {
		// Only path constants exist, so the rel type has none.
		Constants constants = new Constants();
		constants.create("P0", PATH);
		constants.create("P1", PATH);
		FormulaBuilder builder = new FormulaBuilder();
		builder.formula(clause());
		// A universal over an empty type expands to the empty conjunction, True.
		builder.universalExpansion(constants);
		assertTrue(builder.popFormula() instanceof True);
		FormulaBuilder exists = new FormulaBuilder();
		exists.atomByText(ONPATH, "$p", "$r");
		exists.existential("r");
		exists.existential("p");
		// An existential over an empty type expands to the empty disjunction, False.
		exists.existentialExpansion(constants);
		assertTrue(exists.getFormula() instanceof False);
		FormulaGrounder grounder = new FormulaGrounder(constants);
		clause().accept(grounder);
		// With no rel constant, no grounding exists.
		assertFalse(grounder.getResult().iterator().hasNext());
		// One rel constant and two paths give 2 × 1 = 2 groundings, with heads in the order P0,
		// P1.
		constants.create("_agent", REL);
		clause().accept(grounder);
		List<Formula> heads = new ArrayList<Formula>();
		for (Formula ground : grounder.getResult()) heads.add(((Implication) ground).getFormula2());
		assertEquals(Arrays.asList(createAtom(FORWARD, new Constant("P0", PATH)), createAtom(FORWARD, new Constant("P1", PATH))), heads);
	}

	@Test
	public void conjunctionIsCNFOnlyWhenBothOperandsAre() {
		Formula a = createAtom(ONPATH, P, R), notB = createNegation(createAtom(FORWARD, P));
		// An implication nested inside the conjunction is not a clause, so the whole formula is
		// not CNF.
		assertFalse(createConjunction(a, createImplication(a, notB)).isCNF());
		// A disjunction of literals and a conjunction of literals are both CNF, so their
		// conjunction is too.
		assertTrue(createConjunction(createDisjunction(a, notB), createConjunction(a, notB)).isCNF());
	}
}
