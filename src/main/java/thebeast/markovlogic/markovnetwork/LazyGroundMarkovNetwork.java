/*
 * Grounds a Markov logic network lazily: no ground atom, node or feature is stored, and each query
 * returns an Iterable whose iterator grounds on demand. Atom and node sets come from one formula
 * built per call: for each predicate, an atom over fresh variables, universally quantified over
 * them and expanded over the constants, with all predicates joined into a conjunction tree.
 * DNFIterator walks such a tree depth first, going down only through conjunctions and yielding
 * leaves that are not True, so each leaf is one ground atom or ground formula. Feature queries
 * join one DNFIterator per Markov formula and tag each yielded formula with the Markov formula of
 * the sub-iterator being read.
 */
package thebeast.markovlogic.markovnetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import thebeast.firstorderlogic.Constants;
import thebeast.firstorderlogic.DepthFirstFormulaIterator;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.Conjunction;
import thebeast.firstorderlogic.formula.Formula;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.formula.True;
import thebeast.firstorderlogic.simple.ExistentialExpansion;
import thebeast.firstorderlogic.simple.UniversalExpansion;
import thebeast.firstorderlogic.term.Term;
import thebeast.firstorderlogic.term.Variable;
import thebeast.firstorderlogic.visitor.LazyFormulaGrounder;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovnetwork.Feature;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.State;
import thebeast.util.FilterIterator;
import thebeast.util.JoinedIterator;
import thebeast.util.WrappingIterator;

public class LazyGroundMarkovNetwork implements GroundMarkovNetwork {

    private Iterable<Predicate> predicates;
    private Constants constants;
    private Iterable<MarkovFormula> formulae;
    /**
     * Keyed by each MarkovFormula's formula; if two Markov formulas have equal formulas, the later
     * one in the list replaces the earlier.
     */
    private HashMap<Formula, MarkovFormula> formula2markovFormula = new HashMap<Formula, MarkovFormula>();

    /**
     * The lists are kept by reference, so the iterators returned later see any change made to them
     * after construction.
     */
    public LazyGroundMarkovNetwork(Iterable<Predicate> predicates, Constants constants, List<MarkovFormula> formulae) {
        this.predicates = predicates;
        this.constants = constants;
        this.formulae = formulae;
        for (MarkovFormula mf : formulae)
            formula2markovFormula.put(mf.getFormula(), mf);

    }

    /**
     * The ground formula is built once per call, and each iterator() call walks it again from the
     * start; e.g. a predicate with types (A, B) becomes the atom over x0 and x1, quantified over
     * both and expanded over the constants of A and B.
     */
    public Iterable<Atom> getGroundAtoms() {
        FormulaBuilder builder = new FormulaBuilder();
        for (Predicate predicate : predicates) {
            LinkedList<Term> terms = new LinkedList<Term>();
            int index = 0;
            for (Type type : predicate.getTypes()) {
                terms.add(new Variable("x" + index++, type));
            }
            builder.atom(predicate, terms);
            // The counter restarts so the quantifiers bind exactly the names x0, x1, ... given to
            // the atom's variables above.
            index = 0;
            for (Type type : predicate.getTypes()) {
                builder.universal("x" + index++);
            }
            builder.universalExpansion(constants);
        }
        // Joins the per-predicate expansions pushed on the builder into one formula, whose
        // conjunctions DNFIterator later descends through.
        builder.conjunctionTree();
        final Formula formula = builder.popFormula();
        return new Iterable<Atom>() {
            public Iterator<Atom> iterator() {
                return new WrappingIterator<Atom, Formula>(new DNFIterator(formula)) {
                    public Atom wrap(Formula formula) {
                        // The cast relies on the expanded leaves being atoms; conjunctions and
                        // True are already dropped by DNFIterator's filter.
                        return (Atom) formula;
                    }
                };
            }
        };
    }

    /**
     * Same construction as getGroundAtoms, but predicates marked observable are skipped, so only
     * atoms of the other predicates are yielded.
     */
    public Iterable<Atom> getOpenGroundAtoms() {
        FormulaBuilder builder = new FormulaBuilder();
        for (Predicate predicate : predicates) {
            if (!predicate.isObservable()) {
                LinkedList<Term> terms = new LinkedList<Term>();
                int index = 0;
                for (Type type : predicate.getTypes()) {
                    terms.add(new Variable("x" + index++, type));
                }
                builder.atom(predicate, terms);
                index = 0;
                for (Type type : predicate.getTypes()) {
                    builder.universal("x" + index++);
                }
                builder.universalExpansion(constants);
            }
        }
        builder.conjunctionTree();
        final Formula formula = builder.popFormula();
        return new Iterable<Atom>() {
            public Iterator<Atom> iterator() {
                return new WrappingIterator<Atom, Formula>(new DNFIterator(formula)) {
                    public Atom wrap(Formula formula) {
                        return (Atom) formula;
                    }
                };
            }
        };
    }

    /**
     * Matches Markov formulas by equals on their formula; existentials are expanded inside
     * universals, and each match gets its own DNFIterator. If nothing matches, the joined iterator
     * is given an empty list.
     */
    public Iterable<Formula> getGroundFormulae(final Formula formula) {
        return new Iterable<Formula>() {
            public Iterator<Formula> iterator() {
                final LinkedList<Iterator<Formula>> result = new LinkedList<Iterator<Formula>>();
                for (MarkovFormula f : formulae) {
                    if (!f.getFormula().equals(formula)) continue;
                    UniversalExpansion grounding = new UniversalExpansion(
                            new ExistentialExpansion(f.getFormula(), constants), constants
                    );
                    result.add(new DNFIterator(grounding));
                }
                return new JoinedIterator<Formula>(result);
            }
        };

    }

    /**
     * The node must be a GroundAtomNode or the cast fails. One LazyFormulaGrounder, bound to the
     * node's atom, is reused across formulas and across iterator() calls, so its result has to be
     * read right after each accept.
     */
    public Iterable<Feature> getMarkovBlanket(Node node) {
        Atom atom = ((GroundAtomNode) node).getGroundAtom();
        final LazyFormulaGrounder grounder = new LazyFormulaGrounder(atom, constants);
        return new Iterable<Feature>() {
            public Iterator<Feature> iterator() {
                final LinkedList<Iterator<Formula>> result = new LinkedList<Iterator<Formula>>();
                for (MarkovFormula f : formulae) {
                    f.getFormula().accept(grounder);
                    // A null result means this formula yields no grounding for the atom, and it
                    // adds no sub-iterator.
                    if (grounder.getResult() != null)
                        result.add(new DNFIterator(grounder.getResult(), f));
                }
                return new LazyGroundFormulaFeatureIterator(new JoinedIterator<Formula>(result));
            }
        };
    }

    public Iterable<Feature> getWorthwhileMarkovBlanket(Node node, State state) {
        return null;
    }

    /**
     * Builds the same conjunction tree as getGroundAtoms, but each iteration wraps the leaves in
     * new GroundAtomNode objects.
     */
    public Iterable<Node> getNodes() {
        FormulaBuilder builder = new FormulaBuilder();
        for (Predicate predicate : predicates) {
            LinkedList<Term> terms = new LinkedList<Term>();
            int index = 0;
            for (Type type : predicate.getTypes()) {
                terms.add(new Variable("x" + index++, type));
            }
            builder.atom(predicate, terms);
            index = 0;
            for (Type type : predicate.getTypes()) {
                builder.universal("x" + index++);
            }
            builder.universalExpansion(constants);
        }
        builder.conjunctionTree();
        final Formula formula = builder.popFormula();
        return new Iterable<Node>() {
            public Iterator<Node> iterator() {
                return new GroundAtomNodeIterator(formula);
            }
        };
    }

    /**
     * Only predicates that are not observable go into the tree, so the nodes yielded are those of
     * the other predicates.
     */
    public Iterable<Node> getHiddenNodes() {
        FormulaBuilder builder = new FormulaBuilder();
        for (Predicate predicate : predicates) {
            if (!predicate.isObservable()) {
                LinkedList<Term> terms = new LinkedList<Term>();
                int index = 0;
                for (Type type : predicate.getTypes()) {
                    terms.add(new Variable("x" + index++, type));
                }
                builder.atom(predicate, terms);
                index = 0;
                for (Type type : predicate.getTypes()) {
                    builder.universal("x" + index++);
                }
                builder.universalExpansion(constants);
                int count = 0;
                GroundAtomNodeIterator i = new GroundAtomNodeIterator(builder.getFormula());
                while (i.hasNext()) {
                    i.next();
                    ++count;
                }
            }
        }
        builder.conjunctionTree();
        final Formula formula = builder.popFormula();
        return new Iterable<Node>() {
            public Iterator<Node> iterator() {

                return new GroundAtomNodeIterator(formula);
            }
        };
    }

    /**
     * Existentials are expanded before universals. Each formula gets its own DNFIterator tagged
     * with its MarkovFormula, which the feature wrapper reads back. The sub-iterators are created
     * anew by every iterator() call on the result.
     */
    public Iterable<Feature> getFeatures() {
        return new Iterable<Feature>() {
            public Iterator<Feature> iterator() {
                final LinkedList<Iterator<Formula>> result = new LinkedList<Iterator<Formula>>();
                for (MarkovFormula f : formulae) {
                    FormulaBuilder builder = new FormulaBuilder();
                    builder.formula(f.getFormula());
                    builder.existentialExpansion(constants);
                    builder.universalExpansion(constants);
                    result.add(new DNFIterator(builder.popFormula(), f));
                }
                return new LazyGroundFormulaFeatureIterator(new JoinedIterator<Formula>(result));
            }
        };
    }

    /**
     * Same as getFeatures, except formulas marked static get no sub-iterator and so produce no
     * features.
     */
    public Iterable<Feature> getTrainableFeatures() {
        return new Iterable<Feature>() {
            public Iterator<Feature> iterator() {
                final LinkedList<Iterator<Formula>> result = new LinkedList<Iterator<Formula>>();
                for (MarkovFormula f : formulae) {
                    if (!f.isStatic()) {
                        FormulaBuilder builder = new FormulaBuilder();
                        builder.formula(f.getFormula());
                        builder.existentialExpansion(constants);
                        builder.universalExpansion(constants);
                        result.add(new DNFIterator(builder.popFormula(), f));
                    }
                }
                return new LazyGroundFormulaFeatureIterator(new JoinedIterator<Formula>(result));
            }
        };

    }


    public int getNodeCount() {
        return 0;
    }


    public boolean hasNode(Node node) {
        return false;
    }


    public int getHiddenNodeCount() {
        return 0;
    }


    /**
     * Inner class rather than static, though its wrap uses only the delegate passed in.
     */
    class LazyGroundFormulaFeatureIterator extends WrappingIterator<Feature, Formula> {

        public LazyGroundFormulaFeatureIterator(Iterator<Formula> iterator) {
            super(iterator);
        }


        /**
         * Expects its delegate to be a JoinedIterator of DNFIterators built with the two-argument
         * constructor; a one-argument DNFIterator leaves the Markov formula null. The lookup must
         * run during the same next() that produced the formula, before the joined iterator moves
         * to another sub-iterator.
         */
        public Feature wrap(Formula formula) {
            // the markov formula belongs to the DNF iterator currently being consumed
            MarkovFormula current = ((DNFIterator) ((JoinedIterator) getDelegate()).getCurrent()).mf;
            return new LazyGroundFormulaFeature(current, formula);
        }
    }


    /**
     * stop is true for any non-conjunction, so the walk opens only conjunctions, and filter keeps
     * only leaves that are neither conjunctions nor True; e.g. a conjunction of (p(a) and True)
     * with p(b) yields p(a) and p(b).
     */
    private static class DNFIterator extends FilterIterator<Formula> {

        /**
         * Null when built with the one-argument constructor; set only for feature iteration, where
         * the feature wrapper reads it.
         */
        private MarkovFormula mf;

        public DNFIterator(Formula formula) {
            super(new DepthFirstFormulaIterator(formula) {
                protected boolean stop(Formula formula) {
                    return !(formula instanceof Conjunction);
                }
            });
        }

        public DNFIterator(Formula formula, MarkovFormula mf) {
            super(new DepthFirstFormulaIterator(formula) {
                protected boolean stop(Formula formula) {
                    return !(formula instanceof Conjunction);
                }
            });
            this.mf = mf;
        }

        public boolean filter(Formula formula) {
            return !(formula instanceof Conjunction) && !(formula instanceof True);
        }


    }

    /**
     * Yields a new GroundAtomNode per leaf; a leaf that is not an Atom makes the cast fail.
     */
    private static class GroundAtomNodeIterator extends WrappingIterator<Node, Formula> {

        public GroundAtomNodeIterator(Formula formula) {
            super(new DNFIterator(formula));
        }

        public Node wrap(Formula formula) {
            return new GroundAtomNode((Atom) formula);
        }
    }

}
