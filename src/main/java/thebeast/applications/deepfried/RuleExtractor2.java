/*
 * Turns a list of observed databases into Markov logic formulas that link path features to the
 * FORWARD1 predicate. When the "malvina" feature is requested, one universally quantified
 * equivalence between MALVINA and FORWARD1 is added first with weight 1000. Then, for every
 * FORWARD1 ground atom of every observation, each requested feature predicate is queried with the
 * path constant fixed and its other arguments left as variables. Every matching ground atom
 * becomes one rule that keeps the matched constants, puts a variable p in place of the path and
 * pairs the feature with FORWARD1(p), negated when that path's FORWARD1 atom is false. All
 * formulas are assembled on one shared FormulaBuilder, so each sequence of pushes has to end in
 * exactly one popFormula before the next sequence starts.
 */
package thebeast.applications.deepfried;

import java.util.List;
import java.util.Set;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Variable;
import thebeast.markovlogic.MarkovLogicNetwork;

import static thebeast.applications.deepfried.LLLDRSMalvinaJoiner.*;

/**
 * This class extracts rules from a set of LLL observations
 */
public class RuleExtractor2 {

  /**
   * Both predicates take two DR arguments; INTERACTION is built with the constructor that takes an
   * extra boolean, here false.
   */
  public static final Predicate CONNECTED = new Predicate("connected", new Type[]{DR, DR});
  public static final Predicate INTERACTION = new Predicate("interaction", false, new Type[]{DR, DR});

  //for each observation and each candidate path
  //create one rule for each matching feature atom of the selected features
  public void extract(List<Database> observations, MarkovLogicNetwork mln, Set<String> featuresToUse) {
    // The builder is used as a stack: atom calls push, connective calls combine the most recently
    // pushed entries, and popFormula removes the finished result. Every formula below is built and
    // popped on this one instance.
    FormulaBuilder builder = new FormulaBuilder();

    // With true, the loop runs over the whole FORWARD1 domain, so paths whose FORWARD1 atom is
    // false also produce rules, with a negated head. With false, only true atoms are visited and
    // every rule predicts FORWARD1.
    boolean useNegativExamples = true;
    // Chooses the rule shape: false combines the feature atom and the FORWARD1 literal with
    // hornClause; true joins them with a conjunction and quantifies p universally.
    boolean ands = false;

    // The equivalence MALVINA(p) <=> FORWARD1(p) over all p is added once, before any observation
    // is read, with weight 1000 instead of the 0 used for the extracted rules.
    if (featuresToUse.contains("malvina")) {
      builder.atomByText(MALVINA, "$p");
      builder.atomByText(FORWARD1, "$p");
      builder.equivalence();
      builder.universal("$p");
      mln.addMarkovFormula(builder.popFormula(), 1000, true);
    }

    // Rules are added per match and never merged here, so the same feature values found on several
    // paths or observations lead to repeated addMarkovFormula calls.
    for (Database observation : observations) {
      for (Atom atom : useNegativExamples ?
                        observation.getDomain(FORWARD1) : observation.getTrueAtoms(FORWARD1)) {
        // The first argument of a FORWARD1 atom is taken as the path. The cast throws
        // ClassCastException if that term is not a Constant.
        Constant pathConstant = (Constant) atom.getTerms().get(0);
        if (featuresToUse.contains("1-0")) {
          // The pattern fixes the path to the current constant and leaves relation and direction
          // as variables. It is popped straight away so that it does not stay on the stack under
          // the rule being built.
          builder.atomByText(ONPATH1_03, pathConstant.getName(), "$rel", "$dir");
          // Each matched ground atom yields one rule. For example, if ONPATH1_03(p7, r1, d1)
          // matches and FORWARD1(p7) is false, the constants r1 and d1 are copied and the rule
          // pairs ONPATH1_03(p, r1, d1) with !FORWARD1(p).
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            // Only the path position becomes the variable p; indices 1 and 2 keep the matched
            // constants, so the rule applies to any path with the same relation and direction.
            builder.atom(ONPATH1_03, new Variable("p", PATH), onPath.getTerms().get(1), onPath.getTerms().get(2));
            builder.atomByText(FORWARD1, "$p");
            // The value of the current FORWARD1 atom, not of the feature atom, decides whether the
            // head is negated.
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            // Extracted rules get weight 0 and false as the third argument, unlike the true passed
            // for the malvina equivalence.
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Same scheme with a five-argument predicate: the path is replaced and match terms 1 to 4
        // are copied.
        if (featuresToUse.contains("2-0")) {
          builder.atomByText(ONPATH2_05, pathConstant.getName(), "$rel1", "$dir1", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(ONPATH2_05, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3), onPath.getTerms().get(4));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Six-argument predicate; match terms 1 to 5, including the middle "$pred" position, are
        // copied into the rule.
        if (featuresToUse.contains("2-1")) {
          builder.atomByText(ONPATH2_15, pathConstant.getName(), "$rel1", "$dir1", "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(ONPATH2_15, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3), onPath.getTerms().get(4), onPath.getTerms().get(5));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Four-argument predicate whose pattern starts with "$pred"; match terms 1 to 3 are
        // copied.
        if (featuresToUse.contains("1-1l")) {
          builder.atomByText(ONPATH1_1l4, pathConstant.getName(), "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(ONPATH1_1l4, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Same shape as the block above but for ONPATH1_1r4, so both can add rules for one path
        // when both features are requested.
        if (featuresToUse.contains("1-1r")) {
          builder.atomByText(ONPATH1_1r4, pathConstant.getName(), "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(ONPATH1_1r4, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Two word positions are copied, so each distinct word pair seen next to a path gets its
        // own rule.
        if (featuresToUse.contains("word2grams")) {
          builder.atomByText(WORD_BIGRAM, pathConstant.getName(), "$w1", "$w2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(WORD_BIGRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Single-argument feature beyond the path; match term 1 is copied.
        if (featuresToUse.contains("firstmember")) {
          builder.atomByText(FIRSTMEMBER, pathConstant.getName(), "$w1");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(FIRSTMEMBER, new Variable("p", PATH), onPath.getTerms().get(1));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Same pattern as the first-member block but queries SECONDMEMBER.
        if (featuresToUse.contains("secondmember")) {
          builder.atomByText(SECONDMEMBER, pathConstant.getName(), "$w1");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SECONDMEMBER, new Variable("p", PATH), onPath.getTerms().get(1));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Copies both matched values of the GENEPAIR atom, so each observed pair is a separate
        // rule.
        if (featuresToUse.contains("genepair")) {
          builder.atomByText(GENEPAIR, pathConstant.getName(), "$w1", "$w2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(GENEPAIR, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // The matched length is copied as a constant, so every distinct length found for some path
        // produces its own rule rather than one rule over a numeric range.
        if (featuresToUse.contains("length")) {
          builder.atomByText(LENGTH, pathConstant.getName(), "$length");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(LENGTH, new Variable("p", PATH), onPath.getTerms().get(1));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Reuses the variable name "$length" in a different predicate; the name only matters
        // inside this pattern, which is popped before the rule is built.
        if (featuresToUse.contains("genesinbetween")) {
          builder.atomByText(GENESINBETWEEN, pathConstant.getName(), "$length");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(GENESINBETWEEN, new Variable("p", PATH), onPath.getTerms().get(1));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Same structure as the "1-0" block, applied to SYN1GRAM with match terms 1 and 2 copied.
        if (featuresToUse.contains("syn1-0")) {
          builder.atomByText(SYN1GRAM, pathConstant.getName(), "$rel", "$dir");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN1GRAM, new Variable("p", PATH), onPath.getTerms().get(1), onPath.getTerms().get(2));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Five-argument pattern; match terms 1 to 4 are copied.
        if (featuresToUse.contains("syn2-0")) {
          builder.atomByText(SYN2GRAM, pathConstant.getName(), "$rel1", "$dir1", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN2GRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3), onPath.getTerms().get(4));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Seven-argument pattern, the widest here; match terms 1 to 6 are copied, so each term
        // index must line up with the predicate's arity.
        if (featuresToUse.contains("syn3-0")) {
          builder.atomByText(SYN3GRAM, pathConstant.getName(), "$rel1", "$dir1", "$rel2", "$dir2", "$rel3", "$dir3");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN3GRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3), onPath.getTerms().get(4),
                    onPath.getTerms().get(5), onPath.getTerms().get(6));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Six-argument pattern with "$pred" in the middle; match terms 1 to 5 are copied.
        if (featuresToUse.contains("syn2-1")) {
          builder.atomByText(SYN2_1GRAM, pathConstant.getName(), "$rel1", "$dir1", "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN2_1GRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3),
                    onPath.getTerms().get(4), onPath.getTerms().get(5));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Four-argument pattern starting with "$pred"; match terms 1 to 3 are copied.
        if (featuresToUse.contains("syn1-1l")) {
          builder.atomByText(SYN1_1lGRAM, pathConstant.getName(), "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN1_1lGRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
        // Last feature block. Blocks run in this fixed order for each path, and that order sets
        // the order in which rules are added to the network.
        if (featuresToUse.contains("syn1-1r")) {
          builder.atomByText(SYN1_1rGRAM, pathConstant.getName(), "$pred", "$rel2", "$dir2");
          for (Atom onPath : observation.getMatchingAtoms((Atom) builder.popFormula())) {
            builder.atom(SYN1_1rGRAM, new Variable("p", PATH),
                    onPath.getTerms().get(1), onPath.getTerms().get(2), onPath.getTerms().get(3));
            builder.atomByText(FORWARD1, "$p");
            if (!observation.getValue(atom))
              builder.negation();
            if (ands) {
              builder.conjunction();
              builder.universal("p");
            } else {
              builder.hornClause();
            }
            mln.addMarkovFormula(builder.popFormula(), 0, false);
          }
        }
      }
    }

  }


}
