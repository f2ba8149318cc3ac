/*
 * Checks that pseudo-likelihood weight learning with L-BFGS-B moves weights in the direction the
 * data support. Two rules share the body onpath(p,_agent), one with head forward(p) and one with
 * head !forward(p). After training on three copies of the same database, the test checks each
 * weight's sign and then checks that the learned network gives every hidden atom that is true in
 * the data a conditional marginal above one half.
 */
package thebeast.markovlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static thebeast.markovlogic.PathRules.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.SimpleDatabase;
import thebeast.markovlogic.markovnetwork.DatabaseState;
import thebeast.markovlogic.markovnetwork.GroundAtomNode;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.SimpleProbabilityCalculator;

public class LBFGSBPseudoLikelihoodFormulaWeightEstimatorTest {

    @Test
    public void aRelationThatAlwaysComesWithForwardLearnsAPositiveWeight() {
        MarkovLogicNetwork mln = new SimpleMarkovLogicNetwork();
        MarkovFormula agentForward = addRule(mln, "_agent", false, 0);
        MarkovFormula agentNotForward = addRule(mln, "_agent", true, 0);
        LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator = new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
        estimator.setMarkovLogicNetwork(mln);
        // without observations there is nothing to learn
        estimator.estimate();
        assertEquals(0, agentForward.getWeight(), 0);

        List<Database> observations = new ArrayList<Database>();
        // Three identical databases: path P0 on _agent is forward, and path P1 on _patient is not.
        for (int i = 0; i < 3; ++i) {
            SimpleDatabase db = new SimpleDatabase();
            addPath(db, "P0", "_agent", true);
            addPath(db, "P1", "_patient", false);
            observations.add(db);
        }
        estimator.setObservations(observations);
        estimator.setMaxIterations(10);
        estimator.estimate();
        // Every _agent path is forward, so the positive head is rewarded and the negated head is
        // penalised.
        assertTrue(agentForward.getWeight() > 0);
        assertTrue(agentNotForward.getWeight() < 0);

        Database db = observations.get(0);
        // Grounds the network over the first database's constants, P0, P1, _agent and _patient.
        mln.setConstants(db.getConstants());
        SimpleProbabilityCalculator calculator = new SimpleProbabilityCalculator();
        calculator.setMarkovNetwork(mln.getGroundMarkovNetwork());
        // Only forward(P0) is true in the data, so only its marginal, conditioned on the rest of
        // the database, is tested.
        for (Node node : mln.getGroundMarkovNetwork().getHiddenNodes())
            if (db.getValue(((GroundAtomNode) node).getGroundAtom()))
                assertTrue(calculator.conditionedMarginal(node, new DatabaseState(db)) > 0.5);
    }
}
