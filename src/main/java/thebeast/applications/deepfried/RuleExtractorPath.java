/*
 * Generates candidate Markov logic formulae from observed genic-interaction databases. Two
 * constraints come first, added with weight 1000 and the true flag. Then, for each true
 * GENIC_INTERACTION atom of each database, every path over type DR between its two constants,
 * other than the direct edge, is turned into zero-weight clauses. There is one family of clauses
 * per key in featuresToUse, and each clause ends in INTERACTION($x,$y). All formulae share one
 * FormulaBuilder, so each run of atom pushes is combined and popped before the next run begins.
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

public class RuleExtractorPath {

  /**
   * Ties a path fragment's first variable to $x and its last variable to $y in the feature clauses
   * below.
   */
  public static final Predicate CONNECTED = new Predicate("connected", new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR});
  /**
   * Target predicate that ends every feature clause; unlike CONNECTED, it is built with an extra
   * false argument.
   */
  public static final Predicate INTERACTION = new Predicate("interaction", false,
          new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR});


  public void extract(List<Database> observations, MarkovLogicNetwork mln, Set<String> featuresToUse) {
    // Shared by every formula in this method; popFormula after each combine step takes the
    // finished formula out before the next one is started.
    FormulaBuilder builder = new FormulaBuilder();

    //first make sure we only use interaction predicates that are defined as genic interactions
    builder.atomByText(INTERACTION, "$x", "$y");
    builder.atomByText(LLLDRSJoiner.GENE, "$x");
    builder.atomByText(LLLDRSJoiner.GENE, "$y");
    builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$x", "$y");
    builder.hornClauseEquivalence();
    // Weight 1000.0 with the true flag, whereas the feature clauses below use weight 0 and the
    // two-argument call.
    mln.addMarkovFormula(builder.popFormula(), 1000.0, true);

    //also make sure that a genic interaction does not hold in both directions
    builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$x", "$y");
    builder.atomByText(LLLDRSJoiner.GENIC_INTERACTION, "$y", "$x");
    builder.negation();
    builder.hornClause();
    mln.addMarkovFormula(builder.popFormula(), 1000.0, true);

    //for each genic interaction in each db we take all non-trivial paths between its arguments
    //and create formulae of various lengths from them
    for (Database observation : observations) {
      Iterable<Atom> atoms = observation.getTrueAtoms(LLLDRSJoiner.GENIC_INTERACTION);
      for (Atom atom : atoms) {
        // The casts assume both arguments of a GENIC_INTERACTION atom are constants; a variable
        // here would throw ClassCastException.
        Constant a = (Constant) atom.getTerms().get(0);
        Constant b = (Constant) atom.getTerms().get(1);
        Iterable<Path> paths = observation.getPaths(a, b, LLLDRSJoiner.DR);
        // The direct labelled edge from a to b; a path equal to it would only restate the atom
        // being explained, so it is skipped.
        Path trivial = new Path(a, LLLDRSJoiner.GENIC_INTERACTION, true, b);
        for (Path path : paths) {
          if (path.equals(trivial)) continue;

          //prepare edges and nodes array
          EdgeType[] edges = path.getEdgeTypes().toArray(new EdgeType[0]);
          Constant[] constants = path.getConstants().toArray(new Constant[0]);

          if (featuresToUse.contains("1-0")) {
            // One clause per edge, naming that edge's predicate as a REL constant: a path p then q
            // yields onPath1-0($x,$y,p) and onPath1-0($x,$y,q), and identical clauses from other
            // paths are added again.
            Predicate onPath = new Predicate("onPath1-0",
                    new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR, LLLDRSJoiner.REL});
            for (int i = 0; i < edges.length; ++i) {
              builder.atomByText(onPath, "$x", "$y", edges[i].getPredicate().getName());
              builder.atomByText(INTERACTION, "$x", "$y");
              builder.hornClause();
              mln.addMarkovFormula(builder.popFormula(), 0);
            }
          }
          if (featuresToUse.contains("2-0")) {
            Predicate onPath = new Predicate("onPath2-0",
                    new Type[]{LLLDRSJoiner.DR, LLLDRSJoiner.DR, LLLDRSJoiner.REL, LLLDRSJoiner.REL});
            // Starts at 1 to take each consecutive edge pair, later edge first; a path of three
            // edges gives two clauses and a single-edge path gives none.
            for (int i = 1; i < edges.length; ++i) {
              builder.atomByText(onPath, "$x", "$y", edges[i].getPredicate().getName(),
                      edges[i - 1].getPredicate().getName());
              builder.atomByText(INTERACTION, "$x", "$y");
              builder.hornClause();
              mln.addMarkovFormula(builder.popFormula(), 0);
            }
          }

          //add features for paths of length 1 on the left
          if (featuresToUse.contains("1-1l")) {
            for (int i = 0; i < edges.length; ++i) {
              // Each true atom returned for the left node of edges[i] gives one clause that puts
              // its predicate on $a1.
              Iterable<Atom> atoms2 = observation.getTrueNnaryAtoms(1, constants[i]);
              for (Atom atom2 : atoms2) {
                builder.atomByText(CONNECTED, "$x", "$a1");
                builder.atomByText(atom2.getPredicate(), "$a1");
                builder.atomByText(edges[i].getPredicate(), "$a1", "$a2");
                builder.atomByText(CONNECTED, "$a2", "$y");
                builder.atomByText(INTERACTION, "$x", "$y");
                builder.hornClause();
                mln.addMarkovFormula(builder.popFormula(), 0);
              }
            }
          }


          //add features for paths of length 1 on the right
          if (featuresToUse.contains("1-1r")) {
            for (int i = 0; i < edges.length; ++i) {
              // Same as 1-1l, but the atoms are read from the right node of edges[i] and their
              // predicate is placed on $a2.
              Iterable<Atom> atoms2 = observation.getTrueNnaryAtoms(1, constants[i + 1]);
              for (Atom atom2 : atoms2) {
                builder.atomByText(CONNECTED, "$x", "$a1");
                builder.atomByText(edges[i].getPredicate(), "$a1", "$a2");
                builder.atomByText(atom2.getPredicate(), "$a2");
                builder.atomByText(CONNECTED, "$a2", "$y");
                builder.atomByText(INTERACTION, "$x", "$y");
                builder.hornClause();
                mln.addMarkovFormula(builder.popFormula(), 0);
              }
            }
          }


          //add features for paths of length 2
          if (featuresToUse.contains("2-1")) {

            for (int i = 1; i < edges.length; ++i) {
              // constants[i] is the node shared by edges[i - 1] and edges[i], so its atoms'
              // predicates go on the middle variable $a2.
              Iterable<Atom> atoms2 = observation.getTrueNnaryAtoms(1, constants[i]);
              for (Atom atom2 : atoms2) {
                builder.atomByText(CONNECTED, "$x", "$a1");
                builder.atomByText(edges[i - 1].getPredicate(), "$a1", "$a2");
                builder.atomByText(edges[i].getPredicate(), "$a2", "$a3");
                builder.atomByText(atom2.getPredicate(), "$a2");
                builder.atomByText(CONNECTED, "$a3", "$y");
                builder.atomByText(INTERACTION, "$x", "$y");
                builder.hornClause();
                mln.addMarkovFormula(builder.popFormula(), 0);
              }
            }

          }


          //add features for paths of length 3
          if (featuresToUse.contains("3-0") && path.length() > 2) {
            for (int i = 2; i < edges.length; ++i) {
              builder.atomByText(CONNECTED, "$x", "$a1");
              builder.atomByText(edges[i - 2].getPredicate(), "$a1", "$a2");
              builder.atomByText(edges[i - 1].getPredicate(), "$a2", "$a3");
              builder.atomByText(edges[i].getPredicate(), "$a3", "$a4");
              builder.atomByText(CONNECTED, "$a4", "$y");
              builder.atomByText(INTERACTION, "$x", "$y");
              builder.hornClause();
              mln.addMarkovFormula(builder.popFormula(), 0);

            }

          }

        }
      }
    }

  }

}
