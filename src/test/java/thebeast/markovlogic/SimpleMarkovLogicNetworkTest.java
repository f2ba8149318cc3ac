/*
 * Tests two things: writing an MLN to a file and reading it back, and the probability of one
 * hidden atom under two opposing rules. The round trip covers a weighted Horn clause and a static
 * formula that uses existential, negation, disjunction, implication and equivalence. It is checked
 * formula by formula, with weights and static flags, and read() is expected to replace formulas
 * already in the network, since the _patient rule added before reading leaves no trace in the
 * count.
 */
package thebeast.markovlogic;

import static org.junit.Assert.assertEquals;
import static thebeast.markovlogic.PathRules.*;

import java.io.File;
import java.util.List;

import org.junit.Test;

import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.markovlogic.markovnetwork.DatabaseState;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.SimpleProbabilityCalculator;

public class SimpleMarkovLogicNetworkTest {

    @Test
    public void writtenAndReadBackGivesTheSameFormulaeWeightsAndFlags() throws Exception {
        MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
        addRule(mln, "_agent", false, 1.25);
        // forall p: ((onpath(p,_agent) & exists r: onpath(p,r)) => (!forward(p) | forward(p)))
        //           <=> forward(p)
        FormulaBuilder builder = new FormulaBuilder();
        builder.atomByText(ONPATH, "$p", "_agent");
        builder.atomByText(ONPATH, "$p", "$r");
        builder.existential("r");
        builder.conjunction();
        builder.atomByText(FORWARD, "$p");
        builder.negation();
        builder.atomByText(FORWARD, "$p");
        builder.disjunction();
        builder.implication();
        builder.atomByText(FORWARD, "$p");
        builder.equivalence();
        builder.universal("p");
        // Weight 1000 with the static flag set, so the file must keep the flag as well as the
        // weight.
        mln.addMarkovFormula(builder.popFormula(), 1000, true);
        File file = File.createTempFile("rules", ".mln");
        file.deleteOnExit();
        mln.write(file);

        MarkovLogicNetwork read = new SimpleMarkovLogicNetwork();
        addRule(read, "_patient", true, 3);
        read.read(file);
        List<MarkovFormula> expected = mln.getFormulae(), actual = read.getFormulae();
        assertEquals(expected.size(), actual.size());
        // Compared by position, so the file must also keep the order of the formulae.
        for (int i = 0; i < expected.size(); ++i) {
            assertEquals(expected.get(i).getFormula(), actual.get(i).getFormula());
            assertEquals(expected.get(i).getWeight(), actual.get(i).getWeight(), 0);
            assertEquals(expected.get(i).isStatic(), actual.get(i).isStatic());
        }
        // After reading, forward is the only hidden predicate and onpath is observable.
        for (Predicate predicate : read.getUsedPredicates())
            assertEquals(!predicate.equals(FORWARD), predicate.isObservable());
    }

    @Test
    public void oneHiddenAtomInTwoClausesHasTheLogisticOfTheWeightDifference() {
        MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
        // With forward(P0) true the first grounding holds (1000) and the second fails; with it
        // false, only the second holds (999). This gives e^1000 / (e^1000 + e^999) = 1 / (1 +
        // e^-1), about 0.731, whatever value the database holds for forward(P0).
        addRule(mln, "_agent", false, 1000);
        addRule(mln, "_agent", true, 999);
        SimpleDatabase db = new SimpleDatabase();
        addPath(db, "P0", "_agent", false);
        mln.setConstants(db.getConstants());
        SimpleProbabilityCalculator calculator = new SimpleProbabilityCalculator();
        calculator.setMarkovNetwork(mln.getGroundMarkovNetwork());
        int count = 0;
        for (Node node : mln.getGroundMarkovNetwork().getHiddenNodes()) {
            assertEquals(1 / (1 + Math.exp(-1)), calculator.conditionedMarginal(node, new DatabaseState(db)), 1e-9);
            ++count;
        }
        // The only hidden atom is forward(P0).
        assertEquals(1, count);
    }
}
