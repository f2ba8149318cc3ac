/*
 * Scores a Markov logic network on genic-interaction data. For each database it grounds the
 * network and compares each hidden ground atom's conditional marginal against 0.5 to predict
 * whether the two genes at the ends of the atom's path interact. evaluateForward counts these
 * predictions against the database's stored truth values and stores precision, recall and
 * accuracy, which the getters then return. crossValidation repeats training and evaluateForward
 * per fold and averages those values into the cv fields. evaluateTestForward only writes labels,
 * and printLLL writes predicted interactions in a tab-separated submission format.
 */
package thebeast.applications.deepfried;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import thebeast.firstorderlogic.Database;
import thebeast.firstorderlogic.formula.Atom;
import thebeast.firstorderlogic.formula.FormulaBuilder;
import thebeast.firstorderlogic.term.Constant;
import thebeast.firstorderlogic.term.Term;
import thebeast.markovlogic.LBFGSBPseudoLikelihoodFormulaWeightEstimator;
import thebeast.markovlogic.MarkovFormula;
import thebeast.markovlogic.MarkovLogicNetwork;
import thebeast.markovlogic.markovnetwork.DatabaseState;
import thebeast.markovlogic.markovnetwork.GroundAtomNode;
import thebeast.markovlogic.markovnetwork.GroundMarkovNetwork;
import thebeast.markovnetwork.Node;
import thebeast.markovnetwork.SimpleProbabilityCalculator;
import thebeast.markovnetwork.WrappedState;

public class LLLEvaluation {

    private MarkovLogicNetwork mln;
    private LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator =
            new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
    /**
     * Results of the most recent evaluateForward call; each call overwrites them.
     */
    private double recall;
    private double precision;
    private double accuracy;
    /**
     * Averages over folds, valid only after crossValidation returns; while it runs they hold
     * running sums.
     */
    private double cvRecall;
    private double cvPrecision;
    private double cvAccuracy;
    private double f0;
    /**
     * When non-null, evaluateForward and evaluateTestForward append one "name,index1,index2,label"
     * line per hidden node to it; null turns those lines off.
     */
    PrintStream malvina = null;

    public LLLEvaluation(MarkovLogicNetwork mln) {
        this.mln = mln;

    }

    /**
     * Shuffles the observations with a fixed seed of 0, so repeated runs give the same folds, and
     * cuts them into blocks of size/folds. For each fold it trains on every other block plus the
     * extra databases and evaluates on the held-out block. Example: 25 databases and 10 folds give
     * foldSize 2, so fold 3 tests positions 6 and 7 and trains on 0-5 and 8-24; positions 20-24
     * are never tested. The extra databases are only ever training data.
     */
    public void crossValidation(int folds, int maxIter, List<Database> observations,
                                List<Database> extra) throws FileNotFoundException {
        cvRecall = 0;
        cvPrecision = 0;
        cvAccuracy = 0;
        // This replaces any stream given to setMalvinaOutput. It is closed and dropped at the end,
        // so the label lines cover exactly this run.
        malvina = new PrintStream("../../data/lll/malvina.txt");
        int seed = 0;
        List<Database> testFold = null;
        List<Database> trainFold = null;
        Random random = new Random(seed);
        ArrayList<Database> randomized = randomize(observations, random);
        // Integer division: with more folds than databases foldSize is 0, every test fold is empty
        // and the per-fold scores come out NaN; folds of 0 throws ArithmeticException.
        int foldSize = randomized.size() / folds;
        estimator.setMarkovLogicNetwork(mln);

        for (int fold = 0; fold < folds; ++fold) {
            testFold = randomized.subList(fold * foldSize, (fold + 1) * foldSize);
            trainFold = new LinkedList<Database>();
            if (fold > 0)
                trainFold.addAll(randomized.subList(0, fold * foldSize));
            trainFold.addAll(randomized.subList((fold + 1) * foldSize, randomized.size()));
            if (extra != null) trainFold.addAll(extra);

            // Trains on this fold's training list; evaluateForward then scores with whatever
            // weights mln holds after estimate.
            LBFGSBPseudoLikelihoodFormulaWeightEstimator estimator =
                    new LBFGSBPseudoLikelihoodFormulaWeightEstimator();
            estimator.setMarkovLogicNetwork(mln);
            estimator.setMaxIterations(maxIter);
            estimator.setObservations(trainFold);
            estimator.estimate();

            evaluateForward(testFold);

            // Zeroes every non-static weight after scoring, so the next fold starts from zero
            // rather than from this fold's result; after the loop mln is left with these zeroed
            // weights.
            for (MarkovFormula f : mln.getFormulae())
                if (!f.isStatic())
                    f.setWeight(0);

            // These getters return the values evaluateForward just stored for this fold; the sums
            // are divided by folds after the loop.
            cvRecall += getRecall();
            cvPrecision += getPrecision();
            cvAccuracy += getAccuracy();
            System.out.println("-------------------------");
            System.out.println("F1: " + getF1());


        }
        // Plain mean over folds: each fold counts equally, however many hidden nodes its databases
        // hold.
        cvRecall /= folds;
        cvPrecision /= folds;
        cvAccuracy /= folds;
        malvina.close();
        malvina = null;
    }

    public double getCvRecall() {
        return cvRecall;
    }

    public double getCvPrecision() {
        return cvPrecision;
    }

    public double getCvAccuracy() {
        return cvAccuracy;
    }

    /**
     * Harmonic mean of the averaged precision and recall, not the average of per-fold F1; e.g.
     * cvPrecision 0.5 and cvRecall 1.0 give 2*0.5/1.5 ≈ 0.667. If both are 0, the result is NaN.
     */
    public double getCvF1() {
        return 2 * getCvRecall() * getCvPrecision() / (getCvRecall() + getCvPrecision());
    }

    /**
     * Set this before evaluateForward or evaluateTestForward to receive their label lines; null
     * turns them off.
     */
    public void setMalvinaOutput(PrintStream out) {
        malvina = out;
    }

    /**
     * Writes one block per database: an ID line, then tab-separated agent, target and
     * genic_interaction lists. A pair is listed only if the model predicts it true (marginal above
     * 0.5) and its two genes and their canonical ids both differ. When a pair is predicted in both
     * directions, only the more probable direction is kept. The result file is truncated on open.
     */
    public void printLLL(List<Database> observations, File resultFile) throws FileNotFoundException {
        PrintStream out = new PrintStream(resultFile);
        // Fixed six-line header of participant details and format flags, each line starting with
        // %.
        out.println("% Participant name: Jane Doe");
        out.println("% Participant institution: Example University");
        out.println("% Participant email address: jane.doe@university.example");
        out.println("% Format checked: YES");
        out.println("% Basic data: NO");
        out.println("% Coreference distinction: WITH COREFERENCE and WITHOUT COREFERENCE");
        FormulaBuilder builder = new FormulaBuilder();

        SimpleProbabilityCalculator calculator = new SimpleProbabilityCalculator();
        for (Database db : observations) {
            out.println("ID\t" + db.getName().trim());
            mln.setConstants(db.getConstants());
            GroundMarkovNetwork mn = mln.getGroundMarkovNetwork();
            calculator.setMarkovNetwork(mn);
            // Keyed by the [canon1, canon2] list; LinkedList equality compares contents, so a
            // later node with the same canonical pair overwrites the earlier probability.
            HashMap<LinkedList<String>, Double> probs = new HashMap<LinkedList<String>, Double>();
            StringBuffer interactions = new StringBuffer("genic_interactions");
            for (Node node : mn.getHiddenNodes()) {
                GroundAtomNode gan = (GroundAtomNode) node;
                // A hidden atom's first term is a path constant, and its PATH3 atom in the
                // database gives the two genes at its ends; iterator().next() requires such an
                // atom to exist.
                Constant path = (Constant) gan.getGroundAtom().getTerms().get(0);
                builder.atomByText(LLLDRSMalvinaJoiner.PATH3, path.getName(), "$gen1", "$gen2");
                Atom genePair = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next();
                Term gene1 = genePair.getTerms().get(1);
                Term gene2 = genePair.getTerms().get(2);
                // skip self-annotations
                if (!gene1.equals(gene2)) {
                    // get canonical ids of these genes

                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_CANON2, gene1.toString(), "$canon");
                    Iterable<Atom> matches1 = db.getMatchingAtoms((Atom) builder.popFormula());
                    // The GENE_CANON2 atom's second term is the canonical id, so two different
                    // gene mentions that share an id are dropped by the check below.
                    String canon1 = matches1.iterator().next().getTerms().get(1).toString();
                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_CANON2, gene2.toString(), "$canon");
                    Iterable<Atom> matches2 = db.getMatchingAtoms((Atom) builder.popFormula());
                    String canon2 = matches2.iterator().next().getTerms().get(1).toString();

                    if (!canon1.equals(canon2)) { //skip all annotations with identical canons

                        // Database values with this node forced true, passed to
                        // conditionedMarginal.
                        WrappedState trueState = new WrappedState(new DatabaseState(db));
                        trueState.setValue(node, true);
                        double condmarg = calculator.conditionedMarginal(node, trueState);
                        boolean prediction = condmarg > 0.5;
                        if (prediction) {
                            LinkedList<String> pair = new LinkedList<String>();
                            pair.add(canon1);
                            pair.add(canon2);
                            probs.put(pair, condmarg);
                        }
                    }
                }
            }
            System.out.println(probs);
            // The sets drop duplicates, so a gene in several interactions is listed once;
            // iteration order, and so output order, is unspecified.
            HashSet agents = new HashSet();
            HashSet targets = new HashSet();
            Iterator keyIterator = probs.keySet().iterator();
            while (keyIterator.hasNext()) {
                List pair = (LinkedList) keyIterator.next();
                double prob = probs.get(pair).doubleValue();
                LinkedList<String> reverse = new LinkedList<String>();
                String agentName = (String) pair.get(0);
                String targetName = (String) pair.get(1);
                reverse.add(targetName);
                reverse.add(agentName);
                // If both (A,B) and (B,A) were predicted, only the more probable one is written:
                // 0.8 against 0.6 keeps A->B. With equal probabilities neither is written, because
                // each side's check is a strict greater-than.
                if (probs.containsKey(reverse)) {
                    double probReverse = probs.get(reverse).doubleValue();
                    if (prob > probReverse) {
                        agents.add(agentName);
                        targets.add(targetName);
                        interactions.append("\tgenic_interaction(" + agentName + "," + targetName + ")");
                    }
                } else {
                    // Only this direction was predicted, so it is kept as is.
                    System.out.println("prob: " + prob);
                    agents.add(agentName);
                    targets.add(targetName);
                    interactions.append("\tgenic_interaction(" + agentName + "," + targetName + ")");
                }
            }
            // A database with no kept pairs still gets empty agents, targets and
            // genic_interactions lines.
            out.print("agents");
            for (Object o : agents) {
                String agent = (String) o;
                out.print("\tagent(" + agent + ")");
            }
            out.println();
            out.print("targets");
            for (Object o : targets) {
                String t = (String) o;
                out.print("\ttarget(" + t + ")");
            }
            out.println();
            out.println(interactions);
            out.println();
        }
        out.close();
    }

    /**
     * Compares each hidden node's prediction with its value in the database and fills the
     * precision, recall and accuracy fields. error.log is recreated on every call, so under
     * crossValidation it holds only the last fold.
     */
    public void evaluateForward(List<Database> observations) throws FileNotFoundException {
        SimpleProbabilityCalculator calculator = new SimpleProbabilityCalculator();
        PrintStream out = new PrintStream(new File("../../data/lll/error.log"));
        FormulaBuilder builder = new FormulaBuilder();
        int tp = 0, fp = 0, fn = 0, tn = 0, total = 0;
        int dbIndex = 0;
        for (Database db : observations) {
            System.out.println("DB " + dbIndex++);
            // Each database must hold a SENTENCE1 atom; its first term heads this database's
            // section of the error log.
            builder.atomByText(LLLDRSMalvinaJoiner.SENTENCE1, "$sentence");
            Atom sentence = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next();
            out.println("---------------------------------------------------------");
            out.println(sentence.getTerms().get(0).toString());

            mln.setConstants(db.getConstants());
            GroundMarkovNetwork mn = mln.getGroundMarkovNetwork();
            calculator.setMarkovNetwork(mn);
            for (Node node : mn.getHiddenNodes()) {
                GroundAtomNode gan = (GroundAtomNode) node;
                Constant path = (Constant) gan.getGroundAtom().getTerms().get(0);
                builder.atomByText(LLLDRSMalvinaJoiner.PATH3, path.getName(), "$gen1", "$gen2");
                Atom genePair = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next();
                Term gene1 = genePair.getTerms().get(1);
                Term gene2 = genePair.getTerms().get(2);
                builder.atom(LLLDRSMalvinaJoiner.GENIC_INTERACTION, gene1, gene2);
                // Gold label: the database's stored truth value for this ground atom.
                boolean isGA = db.getValue(gan.getGroundAtom());
                WrappedState trueState = new WrappedState(new DatabaseState(db));
                trueState.setValue(node, true);
                double condmarg = calculator.conditionedMarginal(node, trueState);
                // A marginal of exactly 0.5 counts as a negative prediction here, while the label
                // below writes MISSING for it.
                boolean prediction = condmarg > 0.5;
                total++;
                if (isGA && prediction) tp++;
                if (isGA && !prediction) fn++;
                if (!isGA && prediction) fp++;
                if (!isGA && !prediction) tn++;
                if (malvina != null) {
                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_INDEX, gene1.toString(), "$index");
                    String index1 = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next().getTerms().get(1).toString();
                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_INDEX, gene2.toString(), "$index");
                    String index2 = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next().getTerms().get(1).toString();
                    String label = condmarg > 0.5 ? "YES" : condmarg < 0.5 ? "NO" : "MISSING";
                    malvina.println(db.getName() + "," + index1 + "," + index2 + "," + label);
                }
                // Each misprediction is logged with the word-bigram, semantic and syntactic path
                // atoms of the node's path constant.
                if (isGA != prediction) {
                    out.println("ERROR----------------------------------------------------");
                    out.println("Node: " + node);
                    out.println("Found: " + isGA);
                    out.println("Predicted: " + prediction);
                    out.println("Prob: " + condmarg);
                    out.println("wordpath");
                    builder.atomByText(LLLDRSMalvinaJoiner.WORD_BIGRAM, path.getName(), "$w1", "$w2");
                    for (Atom onPath : db.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.println(onPath.getTerms().get(1).toString() + "," + onPath.getTerms().get(2).toString());
                    }
                    builder.atomByText(LLLDRSMalvinaJoiner.ONPATH1_03, path.getName(), "$rel1", "$dir1");
                    out.println("sempath:");
                    for (Atom onPath : db.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.println(onPath.getTerms().get(1).toString() + "," + onPath.getTerms().get(2).toString());
                    }
                    builder.atomByText(LLLDRSMalvinaJoiner.SYN1GRAM, path.getName(), "$rel1", "$dir1");
                    out.println("synpath:");
                    for (Atom onPath : db.getMatchingAtoms((Atom) builder.popFormula())) {
                        out.println(onPath.getTerms().get(1).toString() + "," + onPath.getTerms().get(2).toString());
                    }
                }
            }
        }
        // Ratios of the counts; a zero denominator gives NaN, e.g. with no positive predictions
        // precision is 0/0. Example: tp 8, fp 2, fn 4, tn 86 give precision 0.8, recall ≈ 0.667
        // and accuracy 0.94.
        precision = (double) tp / (tp + fp);
        recall = (double) tp / (tp + fn);
        accuracy = (double) (tp + tn) / total;
        out.close();
    }

    /**
     * Grounds and computes marginals as evaluateForward does, but with no gold comparison; it
     * leaves the metric fields untouched and writes only label lines, and none at all when malvina
     * is null.
     */
    public void evaluateTestForward(List<Database> observations) throws FileNotFoundException {
        SimpleProbabilityCalculator calculator = new SimpleProbabilityCalculator();
        FormulaBuilder builder = new FormulaBuilder();
        int dbIndex = 0;
        for (Database db : observations) {
            System.out.println("DB " + dbIndex++);
            builder.atomByText(LLLDRSMalvinaJoiner.SENTENCE1, "$sentence");
            Atom sentence = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next();
            mln.setConstants(db.getConstants());
            GroundMarkovNetwork mn = mln.getGroundMarkovNetwork();
            calculator.setMarkovNetwork(mn);
            for (Node node : mn.getHiddenNodes()) {
                GroundAtomNode gan = (GroundAtomNode) node;
                Constant path = (Constant) gan.getGroundAtom().getTerms().get(0);
                builder.atomByText(LLLDRSMalvinaJoiner.PATH3, path.getName(), "$gen1", "$gen2");
                Atom genePair = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next();
                Term gene1 = genePair.getTerms().get(1);
                Term gene2 = genePair.getTerms().get(2);
                WrappedState trueState = new WrappedState(new DatabaseState(db));
                trueState.setValue(node, true);
                double condmarg = calculator.conditionedMarginal(node, trueState);
                if (malvina != null) {
                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_INDEX, gene1.toString(), "$index");
                    String index1 = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next().getTerms().get(1).toString();
                    builder.atomByText(LLLDRSMalvinaJoiner.GENE_INDEX, gene2.toString(), "$index");
                    String index2 = db.getMatchingAtoms((Atom) builder.popFormula()).iterator().next().getTerms().get(1).toString();
                    String label = condmarg > 0.5 ? "YES" : condmarg < 0.5 ? "NO" : "MISSING";
                    malvina.println(db.getName() + "," + index1 + "," + index2 + "," + label);
                }
            }
        }
    }

    /**
     * Returns a shuffled copy and leaves the input unchanged, by repeatedly removing a random
     * remaining element; the order depends only on the Random's seed.
     */
    private static ArrayList<Database> randomize(List<Database> observations, Random random) {
        ArrayList<Database> copy = new ArrayList<Database>(observations);
        ArrayList<Database> randomized = new ArrayList<Database>(observations.size());
        while (copy.size() > 0) {
            int index = random.nextInt(copy.size());
            Database next = copy.get(index);
            randomized.add(next);
            copy.remove(index);
        }
        return randomized;
    }

    public double getRecall() {
        return recall;
    }

    public double getPrecision() {
        return precision;
    }

    /**
     * Based on the last evaluateForward call; NaN when precision and recall are both 0 or either
     * is NaN.
     */
    public double getF1() {
        return 2 * getRecall() * getPrecision() / (getRecall() + getPrecision());
    }

    public double getAccuracy() {
        return accuracy;
    }


}
