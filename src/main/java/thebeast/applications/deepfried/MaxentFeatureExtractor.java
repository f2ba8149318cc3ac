/*
 * Turns each database's FORWARD1 atoms into lines of a text feature file, with one line per path
 * constant: all true atoms first, then all false ones, each line starting with its label and the
 * token dummy. The option strings in featuresToUse pick which feature groups appear. Each group
 * looks up atoms whose first argument is the path constant and prints each one as a token made of
 * the predicate name joined to the atom's other terms, with no separator. MaxentWrapper.evaluate
 * takes the text before a line's first space as its gold label, which matches the label written
 * first here.
 */
package thebeast.applications.deepfried;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.Predicate;
import thebeast.firstorderlogic.Type;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;

/**
 * Keeps no state between calls apart from its two constant predicates, so extract can be called
 * again; each call recreates the named file through PrintStream, which truncates any earlier
 * contents.
 */
public class MaxentFeatureExtractor {

    public static final Predicate CONNECTED = new Predicate("connected", new Type[]{LLLDRSJoiner2.DR, LLLDRSJoiner2.DR});
    public static final Predicate INTERACTION =
            new Predicate("interaction", false, new Type[]{LLLDRSJoiner2.DR, LLLDRSJoiner2.DR});


    /**
     * Writes one line per FORWARD1 atom of every database, in list order. Option strings not
     * tested below are ignored, and an empty featuresToUse yields lines holding only the label and
     * dummy. Throws FileNotFoundException before anything is written when the file cannot be
     * opened.
     */
    public void extract(List<Database> observations, Set<String> featuresToUse, String filename) throws FileNotFoundException {
        PrintStream out = new PrintStream(new File(filename));

        // One builder serves every lookup. Each pattern is popped right after it is built, so no
        // atom is left on the builder when the next atomByText call starts.
        FormulaBuilder builder = new FormulaBuilder();



        // Within a database, every true path atom is written before any false one, so the labels
        // come in two runs per database and are not interleaved.
        for (Database database : observations) {
            // iterate through all paths
            for (Atom forward : database.getTrueAtoms(LLLDRSMalvinaJoiner.FORWARD1)) {
                // The first term of a FORWARD1 atom is taken as the path constant, and the cast
                // fails with ClassCastException if that term is not a Constant. Its name becomes
                // the fixed first argument of every lookup pattern below.
                Constant pathConstant = (Constant) forward.getTerms().get(0);
                // The label comes first because MaxentWrapper.evaluate reads the text up to the
                // first space as the gold class. dummy follows, so every line has a feature token
                // even when no group matches.
                out.print("true dummy ");

                //path 1
                if (featuresToUse.contains("1-0")) {
                    // The pattern fixes the path constant and puts $-prefixed names in the other
                    // places. Each atom that getMatchingAtoms returns for that pattern adds one
                    // token, and no match adds nothing.
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_03, pathConstant.getName(), "$rel", "$dir");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        // The token is the predicate name followed directly by the string forms of
                        // terms 1 and 2; for a predicate named p and terms printing as r and d,
                        // the token is prd. Term 0 is left out because it is the path constant
                        // shared by every atom on the line.
                        out.print(LLLDRSJoiner2.ONPATH1_03.getName() + onPath.getTerms().get(1) +
                                onPath.getTerms().get(2) + " ");
                    }
                }


                if (featuresToUse.contains("2-0")) {
                    //path 2
                    builder.atomByText(LLLDRSJoiner2.ONPATH2_05, pathConstant.getName(), "$rel1","$dir1","$rel2","$dir2");
                    // A path constant with several matching atoms gets one token per match, each
                    // joining terms 1 to 4 in order.
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH2_05.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + onPath.getTerms().get(4)+ " ");
                    }
                }

                if (featuresToUse.contains("2-1")) {
                    // join1 1-2
                    builder.atomByText(LLLDRSJoiner2.ONPATH2_15, pathConstant.getName(), "$rel1","$dir1","$pred","$rel2","$dir2");
                    // This pattern has five places after the path constant, so the token joins
                    // terms 1 through 5 after the predicate name.
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH2_15.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + onPath.getTerms().get(4) +
                                onPath.getTerms().get(5) + " ");
                    }
                }

                if (featuresToUse.contains("1-1l")) {
                    // join1l 1-1
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_1l4, pathConstant.getName(), "$pred","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH1_1l4.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + " ");
                    }
                }

                if (featuresToUse.contains("1-1r")) {
                    // join1r 1-1
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_1r4, pathConstant.getName(), "$pred","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH1_1r4.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + " ");
                    }
                }

                if (featuresToUse.contains("firstmember")) {
                    //first member
                    builder.atomByText(LLLDRSMalvinaJoiner.FIRSTMEMBER, pathConstant.getName(), "$w1");
                    // The first-member, second-member, length and in-between groups each fill one
                    // place after the path constant and print only term 1.
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.FIRSTMEMBER.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("secondmember")) {
                    //second member
                    builder.atomByText(LLLDRSMalvinaJoiner.SECONDMEMBER, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.SECONDMEMBER.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("genepair")) {
                    //gene pair
                    builder.atomByText(LLLDRSMalvinaJoiner.GENEPAIR, pathConstant.getName(), "$w1","$w2");
                    // Gene-pair tokens join the predicate name with terms 1 and 2.
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.GENEPAIR.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) + " ");
                    }
                }

                if (featuresToUse.contains("length")) {
                    //length
                    builder.atomByText(LLLDRSMalvinaJoiner.LENGTH, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.LENGTH.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("genesinbetween")) {
                    //genes in between
                    builder.atomByText(LLLDRSMalvinaJoiner.GENESINBETWEEN, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.GENESINBETWEEN.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("malvina")) {
                    //Malvina's feature
                    builder.atomByText(LLLDRSMalvinaJoiner.MALVINA, pathConstant.getName());
                    // Only the first matching atom is used, and its token carries
                    // database.getValue of that atom rather than its terms.
                    Iterator<Atom> iterator = database.getMatchingAtoms((Atom) builder.popFormula()).iterator();
                    if (iterator.hasNext()) {
                        Atom malvina = iterator.next();
                        out.print(LLLDRSMalvinaJoiner.MALVINA.getName() +
                                database.getValue(malvina) + " ");
                    } else {
                        // With no match, a message goes to standard output and this line gets no
                        // token for the group.
                        System.out.println("Uiii");
                    }
                }

                // Ends the line for this path, so the next path starts a new line.
                out.println();
            }
            // Repeats the feature blocks above for false FORWARD1 atoms; only the label differs. A
            // change to any feature group must be made in both blocks to keep true and false lines
            // in the same token format.
            for (Atom forward : database.getFalseAtoms(LLLDRSMalvinaJoiner.FORWARD1)) {
                // Same cast and path-constant rule as for the true atoms.
                Constant pathConstant = (Constant) forward.getTerms().get(0);
                out.print("false dummy ");

                //path 1
                if (featuresToUse.contains("1-0")) {
                    // Each lookup from here on matches its counterpart in the true-path block,
                    // pattern for pattern.
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_03, pathConstant.getName(), "$rel", "$dir");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH1_03.getName() + onPath.getTerms().get(1) +
                                onPath.getTerms().get(2) + " ");
                    }
                }


                if (featuresToUse.contains("2-0")) {
                    //path 2
                    builder.atomByText(LLLDRSJoiner2.ONPATH2_05, pathConstant.getName(), "$rel1","$dir1","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH2_05.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + onPath.getTerms().get(4)+ " ");
                    }
                }

                if (featuresToUse.contains("2-1")) {
                    // join1 1-2
                    builder.atomByText(LLLDRSJoiner2.ONPATH2_15, pathConstant.getName(), "$rel1","$dir1","$pred","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH2_15.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + onPath.getTerms().get(4) +
                                onPath.getTerms().get(5) + " ");
                    }
                }

                if (featuresToUse.contains("1-1l")) {
                    // join1l 1-1
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_1l4, pathConstant.getName(), "$pred","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH1_1l4.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + " ");
                    }
                }

                if (featuresToUse.contains("1-1r")) {
                    // join1r 1-1
                    builder.atomByText(LLLDRSJoiner2.ONPATH1_1r4, pathConstant.getName(), "$pred","$rel2","$dir2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSJoiner2.ONPATH1_1r4.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) +
                                onPath.getTerms().get(3) + " ");
                    }
                }

                if (featuresToUse.contains("firstmember")) {
                    //first member
                    builder.atomByText(LLLDRSMalvinaJoiner.FIRSTMEMBER, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.FIRSTMEMBER.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("secondmember")) {
                    //second member
                    builder.atomByText(LLLDRSMalvinaJoiner.SECONDMEMBER, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.SECONDMEMBER.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("genepair")) {
                    //gene pair
                    builder.atomByText(LLLDRSMalvinaJoiner.GENEPAIR, pathConstant.getName(), "$w1","$w2");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.GENEPAIR.getName() +
                                onPath.getTerms().get(1) + onPath.getTerms().get(2) + " ");
                    }
                }

                if (featuresToUse.contains("length")) {
                    //length
                    builder.atomByText(LLLDRSMalvinaJoiner.LENGTH, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.LENGTH.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }

                if (featuresToUse.contains("genesinbetween")) {
                    //genes in between
                    builder.atomByText(LLLDRSMalvinaJoiner.GENESINBETWEEN, pathConstant.getName(), "$w1");
                    for (Atom onPath : database.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.print(LLLDRSMalvinaJoiner.GENESINBETWEEN.getName() +
                                onPath.getTerms().get(1) + " ");
                    }
                }


                if (featuresToUse.contains("malvina")) {
                    //Malvina's feature
                    builder.atomByText(LLLDRSMalvinaJoiner.MALVINA, pathConstant.getName());
                    // As above, only the first match counts, and a missing one prints to standard
                    // output instead of adding a token.
                    Iterator<Atom> iterator = database.getMatchingAtoms((Atom) builder.popFormula()).iterator();
                    if (iterator.hasNext()) {
                        Atom malvina = iterator.next();
                        out.print(LLLDRSMalvinaJoiner.MALVINA.getName() +
                                database.getValue(malvina) + " ");
                    } else {
                        System.out.println("Uiii");
                    }
                }

                out.println();
            }
        }
        out.close();
    }

}
