/*
 * Fills a MarkovLogicNetwork with formulas for interaction between two DR constants. It first adds
 * fixed hard formulas that tie interaction to genic interaction and make connected reflexive and
 * transitive. Then, for each database, it adds hard formulas that derive connected from every
 * DR-to-DR predicate in either direction. For each true genic-interaction pair it walks the DR
 * paths between the two constants and turns short runs of edges, optionally with a one-place atom
 * on a node, into formulas built from connected, the edge atoms, connected and interaction. Each
 * of these is added at weight 0.0 when its option is in featuresToUse.
 */
package thebeast.applications.deepfried;

import java.util.List;
import java.util.Set;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.EdgeType;
import thebeast.firstorderlogic.Path;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.markovlogic.MarkovLogicNetwork;

public class RuleExtractor {

    public static final Predicate CONNECTED = new Predicate("connected", new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR});
    public static final Predicate INTERACTION =
            new Predicate("interaction", false, new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR});


    /**
     * Each formula is built by pushing atoms on the builder in order, closing them with hornClause
     * or hornClauseEquivalence, and popping the result straight into mln. Every sequence is closed
     * and popped before the next one begins.
     */
    public void extract(List<Database> observations, MarkovLogicNetwork mln, Set<String> featuresToUse) {

        FormulaBuilder builder = new FormulaBuilder();


        //hard constraints
        //equivalent
        builder.atomByText(INTERACTION, "$x", "$y");
        builder.atomByText(LLLDRSJoiner.GENE, "$x");
        builder.atomByText(LLLDRSJoiner.GENE, "$y");
        builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$x", "$y");
        builder.hornClauseEquivalence();
        // Weight 1000.0 with the true flag marks the hard formulas. The path formulas below use
        // the two-argument call at 0.0 instead.
        mln.addMarkovFormula(builder.popFormula(), 1000.0, true);

        //no direct
        builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$x", "$y");
        builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$y", "$x");
        builder.negation();
        builder.hornClause();
        mln.addMarkovFormula(builder.popFormula(), 1000.0, true);


        //reflexiveness
        builder.atomByText(CONNECTED, "$x", "$x");
        builder.hornClause();
        mln.addMarkovFormula(builder.popFormula(), 1000.0, true);

        //transitiveness
        builder.atomByText(CONNECTED, "$x", "$z");
        builder.atomByText(CONNECTED, "$z", "$y");
        builder.atomByText(CONNECTED, "$x", "$y");
        builder.hornClause();
        mln.addMarkovFormula(builder.popFormula(), 1000.0, true);

        for (Database database : observations) {
            //CONNECTED for all direct connections
            for (Predicate predicate : database.getPredicates(LLLDRSJoiner.DR, LLLDRSJoiner.DR)) {
                builder.atomByText(predicate, "$x", "$y");
                builder.atomByText(CONNECTED, "$x", "$y");
                builder.hornClause();
                mln.addMarkovFormula(builder.popFormula(), 1000.0, true);
                builder.atomByText(predicate, "$y", "$x");
                builder.atomByText(CONNECTED, "$x", "$y");
                builder.hornClause();
                mln.addMarkovFormula(builder.popFormula(), 1000.0, true);
            }

            for (Atom atom : database.getTrueAtoms(LLLDRSJoiner.GENIC_INTERACTION)) {
                Constant source = (Constant) atom.getTerms().get(0);
                Constant target = (Constant) atom.getTerms().get(1);
                Iterable<Path> paths = database.getPaths(source, target, LLLDRSJoiner.DR);
                // A path made of the single genic-interaction edge from source to target, used to
                // skip that edge when it shows up as a path of its own.
                Path trivial = new Path(source, LLLDRSJoiner.GENIC_INTERACTION, true, target);
                //iterate over all paths
                for (Path path : paths) {
                    //ignore the trivial path
                    if (path.equals(trivial)) continue;
                    EdgeType[] edges = path.getEdgeTypes().toArray(new EdgeType[0]);
                    // The code below uses constants[i] and constants[i + 1] as the two ends of
                    // edges[i]; for a path x-A-m-B-y, edges is [A, B] and constants is [x, m, y].
                    Constant[] constants = path.getConstants().toArray(new Constant[0]);

                    // 1-0 paths
                    if (featuresToUse.contains("1-0")) {
                        // One formula per edge: for edges [A, B] this adds connected(x,a1),
                        // A(a1,a2), connected(a2,y) with interaction(x,y), then the same with B.
                        for (int i = 0; i < edges.length; ++i) {
                            builder.atomByText(CONNECTED, "$x", "$a1");
                            builder.atomByText(edges[i].getPredicate(), "$a1", "$a2");
                            builder.atomByText(CONNECTED, "$a2", "$y");
                            builder.atomByText(INTERACTION, "$x", "$y");
                            builder.hornClause();
                            // This formula has no hard flag and weight 0.0. addMarkovFormula is
                            // called once per occurrence, so a pattern seen on several paths or
                            // pairs is added that many times.
                            mln.addMarkovFormula(builder.popFormula(), 0.0);
                        }
                    }

                    //2-0 paths
                    if (featuresToUse.contains("2-0") && path.length() > 1) {
                        // Pairs consecutive edges through a shared $a2; edges [A, B, C] give A-B
                        // and B-C.
                        for (int i = 1; i < edges.length; ++i) {
                            builder.atomByText(CONNECTED, "$x", "$a1");
                            builder.atomByText(edges[i - 1].getPredicate(), "$a1", "$a2");
                            builder.atomByText(edges[i].getPredicate(), "$a2", "$a3");
                            builder.atomByText(CONNECTED, "$a3", "$y");
                            builder.atomByText(INTERACTION, "$x", "$y");
                            builder.hornClause();
                            mln.addMarkovFormula(builder.popFormula(), 0.0);
                        }
                    }

                    //left-most 1 atom
                    if (featuresToUse.contains("1-1l")) {
                        for (int i = 0; i < edges.length; ++i) {
                            // For each true one-place atom on the left end of edge i, this adds a
                            // formula that applies that atom's predicate to $a1.
                            for (Atom trueAtom : database.getTrueNnaryAtoms(1,
                                    constants[i])) {
                                builder.atomByText(CONNECTED, "$x", "$a1");
                                builder.atomByText(trueAtom.getPredicate(), "$a1");
                                builder.atomByText(edges[i].getPredicate(), "$a1", "$a2");
                                builder.atomByText(CONNECTED, "$a2", "$y");
                                builder.atomByText(INTERACTION, "$x", "$y");
                                builder.hornClause();
                                mln.addMarkovFormula(builder.popFormula(), 0.0);
                            }
                        }
                    }

                    //right-most 1 atom
                    if (featuresToUse.contains("1-1r")) {
                        for (int i = 0; i < edges.length; ++i) {
                            // Same as the left case, but the one-place atom comes from constants[i
                            // + 1] and is applied to $a2, the right end of edge i.
                            for (Atom trueAtom : database.getTrueNnaryAtoms(1,
                                    constants[i + 1])) {
                                builder.atomByText(CONNECTED, "$x", "$a1");
                                builder.atomByText(edges[i].getPredicate(), "$a1", "$a2");
                                builder.atomByText(trueAtom.getPredicate(), "$a2");
                                builder.atomByText(CONNECTED, "$a2", "$y");
                                builder.atomByText(INTERACTION, "$x", "$y");
                                builder.hornClause();
                                mln.addMarkovFormula(builder.popFormula(), 0.0);
                            }
                        }
                    }

                    //All 2-1
                    if (featuresToUse.contains("2-1")) {
                        // For each pair of consecutive edges, the one-place atoms on their shared
                        // middle node constants[i] are applied to $a2.
                        for (int i = 1; i < edges.length; ++i) {
                            for (Atom trueAtom : database.getTrueNnaryAtoms(1,
                                    constants[i])) {
                                builder.atomByText(CONNECTED, "$x", "$a1");
                                builder.atomByText(edges[i - 1].getPredicate(), "$a1", "$a2");
                                builder.atomByText(edges[i].getPredicate(), "$a2", "$a3");
                                builder.atomByText(trueAtom.getPredicate(), "$a2");
                                builder.atomByText(CONNECTED, "$a3", "$y");
                                builder.atomByText(INTERACTION, "$x", "$y");
                                builder.hornClause();
                                mln.addMarkovFormula(builder.popFormula(), 0.0);
                            }
                        }
                    }

                    //3-0 paths
                    if (featuresToUse.contains("3-0") && path.length() > 2) {
                        // Triples of consecutive edges: four edges [A, B, C, D] give A-B-C and
                        // B-C-D.
                        for (int i = 2; i < edges.length; ++i) {
                            builder.atomByText(CONNECTED, "$x", "$a1");
                            builder.atomByText(edges[i - 2].getPredicate(), "$a1", "$a2");
                            builder.atomByText(edges[i - 1].getPredicate(), "$a2", "$a3");
                            builder.atomByText(edges[i].getPredicate(), "$a3", "$a4");
                            builder.atomByText(CONNECTED, "$a4", "$y");
                            builder.atomByText(INTERACTION, "$x", "$y");
                            builder.hornClause();
                            mln.addMarkovFormula(builder.popFormula(), 0.0);
                        }
                    }
                }
            }
        }
    }

}
