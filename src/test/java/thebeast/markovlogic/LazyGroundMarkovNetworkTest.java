/*
 * Checks the lazily grounded Markov network that an MLN builds from a database's constants. The
 * first test checks that each Iterable it returns gives the same count when walked a second time,
 * and that getGroundFormulae grounds only the formula asked for. The second test checks that a
 * Markov blanket lists a grounding once even when the hidden atom occurs twice in it. count()
 * simply walks an Iterable to its end.
 */
package thebeast.markovlogic;

import static org.junit.Assert.assertEquals;
import static thebeast.markovlogic.PathRules.*;

import org.junit.Test;

import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.markovlogic.markovnetwork.GroundMarkovNetwork;
import thebeast.markovnetwork.Feature;

public class LazyGroundMarkovNetworkTest {

    static int count(Iterable<?> iterable) {
        int count = 0;
        for (Object o : iterable) ++count;
        return count;
    }

    @Test
    public void everyIterableCanBeWalkedTwiceAndGroundsOnlyTheFormulaAsked() {
        MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
        addRule(mln, "_agent", false, 1.5);
        Formula patient = addRule(mln, "_patient", true, 2).getFormula();
        // The _theme formula is built in a throwaway network and added here with weight 1000 and
        // the static flag set.
        mln.addMarkovFormula(addRule(new SimpleMarkovLogicNetwork(), "_theme", false, 0).getFormula(), 1000, true);
        SimpleDatabase db = new SimpleDatabase();
        addPath(db, "P0", "_agent", true);
        addPath(db, "P1", "_patient", false);
        // Two paths, P0 and P1, so each of the three rules has one grounding per path.
        mln.setConstants(db.getConstants());
        GroundMarkovNetwork network = mln.getGroundMarkovNetwork();
        Iterable<Feature> features = network.getFeatures(), trainable = network.getTrainableFeatures();
        Iterable<Feature> blanket = network.getMarkovBlanket(network.getHiddenNodes().iterator().next());
        Iterable<Formula> grounds = network.getGroundFormulae(patient);
        // The second pass gives the same counts, showing the Iterables restart instead of being
        // used up: 3 rules × 2 paths = 6 features, of which 4 are trainable once the static rule's
        // 2 are left out; 3 features are in the blanket, one per rule grounding on that node's
        // path; and the _patient rule has 2 groundings.
        for (int pass = 0; pass < 2; ++pass) {
            assertEquals(6, count(features));
            assertEquals(4, count(trainable));
            assertEquals(3, count(blanket));
            assertEquals(2, count(grounds));
        }
    }

    @Test
    public void blanketSkipsAGroundingCountedByAnEarlierAtom() {
        // forall p, q: forward(p) & forward(q) => onpath(p, _agent), over the one path P0
        FormulaBuilder builder = new FormulaBuilder();
        builder.atomByText(FORWARD, "$p");
        builder.atomByText(FORWARD, "$q");
        builder.conjunction();
        builder.atomByText(ONPATH, "$p", "_agent");
        builder.implication();
        builder.universal("q");
        builder.universal("p");
        MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
        mln.addMarkovFormula(builder.popFormula(), 1);
        SimpleDatabase db = new SimpleDatabase();
        addPath(db, "P0", "_agent", true);
        mln.setConstants(db.getConstants());
        GroundMarkovNetwork network = mln.getGroundMarkovNetwork();
        // With only P0, the single grounding binds p and q both to P0, so forward(P0) occurs twice
        // in it but the blanket counts it once.
        assertEquals(1, count(network.getMarkovBlanket(network.getHiddenNodes().iterator().next())));
    }
}
