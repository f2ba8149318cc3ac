/*
 * Grounds a Markov logic network eagerly in memory. The constructor makes one node per ground atom
 * of each used predicate by recursively enumerating constant combinations. Then, if grounding is
 * on, it grounds each formula with FormulaGrounder and, for each ground formula, makes one feature
 * and one clique, linking each of the formula's atoms to its node and adding the feature to that
 * node's blanket; if grounding is off, it adds one FormulaFeature per formula instead. getNodes
 * and getFeatures return read-only views, while getGroundAtoms, getGroundFormulae and
 * getMarkovBlanket hand back the internal lists themselves.
 */
package thebeast.markovlogic.markovnetwork;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.simple.SimpleFormulaFactory;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.visitor.FormulaGrounder;
import thebeast.firstorderlogic.visitor.GroundPredicateCollector;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovnetwork.Clique;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.State;

public class MemoryBasedGroundMarkovNetwork implements GroundMarkovNetwork {

    private LinkedList<Node> nodes = new LinkedList<Node>();
    private LinkedList<Feature> features = new LinkedList<Feature>();
    private LinkedList<Clique> cliques = new LinkedList<Clique>();
    /**
     * Maps each node to the features whose clique contains it; a node appears only once some
     * ground formula mentions its atom.
     */
    private HashMap<Node, List<Feature>> blankets = new HashMap<Node, List<Feature>>();
    /**
     * Filled only when grounding is on; otherwise it stays empty and getGroundFormulae returns
     * null from HashMap.get.
     */
    private HashMap<Formula, List<Formula>> formula2grounds = new HashMap<Formula, List<Formula>>();
    private LinkedList<Atom> groundAtoms = new LinkedList<Atom>();

    public LinkedList<Atom> getGroundAtoms() {
        return groundAtoms;
    }


    /**
     * The local map named nodes hides the field of the same name; it serves only to find each
     * atom's node while cliques are built.
     */
    public MemoryBasedGroundMarkovNetwork(MarkovLogicNetwork mln,
                                          Constants constants, boolean useGroundFormulae) {
        //create all nodes
        HashMap<Atom,GroundAtomNode> nodes = new HashMap<Atom, GroundAtomNode>();
        for (Predicate predicate : mln.getUsedPredicates())
            addAllPredicates(nodes, predicate, predicate.getTypes(), new LinkedList<Term>(), constants);

        // Nodes enter the network in the map's iteration order, which need not follow predicate or
        // constant order.
        for (GroundAtomNode node : nodes.values())
            addNode(node);

        if (useGroundFormulae) {

            //now all the features
            FormulaGrounder grounder = new FormulaGrounder(constants);
            for (MarkovFormula markovFormula : mln.getFormulae()) {
                markovFormula.getFormula().accept(grounder);

                List<Formula> groundsOfFormula;
                groundsOfFormula = new LinkedList<Formula>();
                // The entry goes in before the grounds are added; a later Markov formula with an
                // equal formula replaces it.
                formula2grounds.put(markovFormula.getFormula(), groundsOfFormula);
                for (Formula formula : grounder.getResult()) {
                    GroundPredicateCollector collector = new GroundPredicateCollector();
                    formula.accept(collector);
                    GroundAtomClique clique = new GroundAtomClique();
                    MemoryBasedGroundFormulaFeature feature = new MemoryBasedGroundFormulaFeature(markovFormula, formula, clique);
                    for (Atom atom : collector.getBoth()) {
                        // Found by Atom equality with the atoms made during node enumeration, not
                        // by object identity.
                        GroundAtomNode node = nodes.get(atom);
                        clique.addMember(node);
                        List<Feature> blanket = blankets.get(node);
                        if (blanket == null) {
                            blanket = new LinkedList<Feature>();
                            blankets.put(node, blanket);
                        }
                        blanket.add(feature);
                    }
                    groundsOfFormula.add(formula);
                    addFeature(feature);
                    // The clique is linked to its feature only after all its members are added.
                    clique.setFeature(feature);
                    cliques.add(clique);
                }

            }
        } else
            for (MarkovFormula markovFormula : mln.getFormulae())
                addFeature(new FormulaFeature(markovFormula.getFormula(), markovFormula.getWeight(), constants));

    }


    public Collection<Formula> getGroundFormulae(Formula formula) {
        return formula2grounds.get(formula);
    }

    public Iterable<Atom> getOpenGroundAtoms() {
        return null;
    }


    public Iterable<Feature> getTrainableFeatures() {
        return null;
    }

    /**
     * Returns the internal list when one exists, so changes to it alter the network; a node with
     * no features, e.g. when grounding is off, gets a new empty list.
     */
    public List<Feature> getMarkovBlanket(Node node) {
        List<Feature> result = blankets.get(node);
        return result == null ? new LinkedList<Feature>() : result;
    }

    public Iterable<Feature> getWorthwhileMarkovBlanket(Node node, State state) {
        return null;
    }

    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    public Iterable<Node> getHiddenNodes() {
        return null;
    }

    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(features);
    }

    public int getNodeCount() {
        return nodes.size();
    }


    public void addNode(GroundAtomNode node) {
        nodes.add(node);
    }

    public void addFeature(MemoryBasedGroundFormulaFeature feature) {
        features.add(feature);
    }


    public void addFeature(FormulaFeature feature) {
        features.add(feature);
    }

    /**
     * Linear scan of the node list, relying on Node equality.
     */
    public boolean hasNode(Node node) {
        return nodes.contains(node);
    }


    public int getHiddenNodeCount() {
        return 0;
    }

    // recursively enumerates every combination of constants for the remaining argument types
    private void addAllPredicates(HashMap<Atom, GroundAtomNode> nodes, Predicate predicate, List<Type> types,
                                  List<Term> arguments, Constants constants) {
        // Base case: the arguments are copied because the same list is changed again as the
        // recursion backtracks. E.g. with types (A, B), A = {a1, a2} and B = {b}, it creates p(a1,
        // b) and p(a2, b). A predicate with no types yields one atom with no arguments.
        if (types.size() == 0) {
            LinkedList<Term> copy = new LinkedList<Term>(arguments);
            Atom atom = SimpleFormulaFactory.createAtom(predicate, copy);
            GroundAtomNode node = new GroundAtomNode(atom);
            nodes.put(atom, node);
            groundAtoms.add(atom);
            return;
        }
        for (Constant constant : constants.getConstantsList(types.get(0))) {
            arguments.add(constant);
            // subList gives a view of the remaining types without copying, and recursion depth
            // equals the predicate's arity.
            addAllPredicates(nodes, predicate, types.subList(1, types.size()), arguments, constants);
            // Removes the constant just added so the next constant takes the same position.
            arguments.remove(arguments.size() - 1);
        }
    }


}
