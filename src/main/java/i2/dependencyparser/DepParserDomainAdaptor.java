/*
 * Turns sentences into integer linear programs for labelled dependency parsing, and turns
 * solutions back into parses. collect reads gold parses and gathers the label set, plus the labels
 * seen for each POS tag and for each ordered POS pair. getILPProblem then creates one binary query
 * variable per candidate (head, modifier, label) triple and groups the variables into predicate
 * clusters through ClusterMap. When usePOSBased is set, the gathered POS sets limit which labels
 * become candidates. getSolution and getTruePredicates express a gold parse over the same
 * LabelledDependency keys, and getY reads every variable set to 1 back as an edge. collect or
 * setConfiguration has to run before getILPProblem, because the candidate labels come from these
 * shared fields.
 */
package i2.dependencyparser;

import i2.DomainAdaptor;
import i2.ILPProblem;
import i2.ILPSolution;
import i2.ILPVariable;
import i2.util.Configuration;
import i2.util.Tuple;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class DepParserDomainAdaptor implements DomainAdaptor {

    /**
     * Every label seen in collect or read from the "labels" configuration entry. This is the
     * candidate set for every pair when usePOSBased is false.
     */
    private HashSet<String> labelTypes = new HashSet<String>();
    /**
     * Labels observed for each ordered (head tag, modifier tag) pair. It is consulted only when
     * usePOSBased and usePair are both true.
     */
    private HashMap<POSPair, HashSet<String>> typesForPosPairs = new HashMap<POSPair, HashSet<String>>();
    /**
     * Labels observed with a tag on either end of an edge, so one tag's set merges the labels from
     * its head role and its modifier role.
     */
    private HashMap<String, HashSet<String>> typesForPos = new HashMap<String, HashSet<String>>();

    private boolean usePOSBased = false;
    private boolean usePair = false;
    /**
     * When true, getILPProblem ignores its input and returns whatever was passed to setCached,
     * which is null if setCached was never called.
     */
    private boolean useCachedProblem = false;

    private ILPProblem cached;

    public void setUseCachedProblem(boolean useCachedProblem) {
        this.useCachedProblem = useCachedProblem;
    }

    public void setCached(ILPProblem cached) {
        this.cached = cached;
    }

    /**
     * Accumulates label statistics from one gold parse; x is not read and y must be a Parse.
     * Repeated calls only grow the sets, so the order of examples does not change the result.
     * Example: an edge labelled nmod from a token tagged NN to one tagged DT adds nmod to
     * labelTypes, to the set for (NN, DT), and to the sets for NN and for DT.
     */
    public void collect(Object x, Object y) {

        Parse parse = (Parse) y;

        for (Edge edge : parse.getEdges()) {
            labelTypes.add(edge.getLabel());

            // The "p" feature supplies the tag that keys both maps. Tags are used as map keys and
            // inside POSPair, whose equals and hashCode dereference them.
            String posFrom = edge.getFrom().getFeature("p");
            String posTo = edge.getTo().getFeature("p");

            POSPair posPair = new POSPair(posFrom, posTo);
            HashSet<String> types = typesForPosPairs.get(posPair);
            if (types == null) {
                types = new HashSet<String>();
                typesForPosPairs.put(posPair, types);
            }
            types.add(edge.getLabel());

            HashSet<String> typesPosFrom = typesForPos.get(posFrom);
            if (typesPosFrom == null) {
                typesPosFrom = new HashSet<String>();
                typesForPos.put(posFrom, typesPosFrom);
            }
            typesPosFrom.add(edge.getLabel());

            HashSet<String> typesPosTo = typesForPos.get(posTo);
            if (typesPosTo == null) {
                typesPosTo = new HashSet<String>();
                typesForPos.put(posTo, typesPosTo);
            }
            typesPosTo.add(edge.getLabel());

        }

    }

    /**
     * Replaces labelTypes with the configured labels. The POS maps are left untouched and keep
     * whatever collect gathered.
     */
    public void setConfiguration(Configuration configuration) {
        labelTypes = new HashSet<String>(configuration.getCommaSeparatedList("labels"));
    }

    /**
     * Writes labelTypes under the same "labels" key that setConfiguration reads, so the two
     * methods round-trip the label set.
     */
    public Configuration getConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setCommaSeparatedList("labels", labelTypes);
        return configuration;
    }

    /**
     * localWeights is not consulted; the candidates depend only on the sentence and the gathered
     * label sets.
     */
    public ILPProblem filter(Object x, Map<Object, Double> localWeights) {
        return getILPProblem(x);
    }


    /**
     * Builds the candidate space for a Sentence. Each ordered pair (i, j) with i != j and j >= 1
     * gets one binary variable per candidate label, and each variable is registered with nine
     * clusters. Example: with 3 tokens, 2 labels and usePOSBased false, the pairs are (0,1),
     * (0,2), (1,2) and (2,1), which gives 8 variables numbered 0 to 7.
     */
    public ILPProblem getILPProblem(Object x) {

        if (useCachedProblem) {
            return cached;
        }

        Sentence sentence = (Sentence) x;

        ILPProblem problem = new ILPProblem(x);
        // Stores the full label list as a problem property, even when the POS-based modes restrict
        // which labels get variables.
        problem.setProperty("types", labelTypes.toArray(new String[labelTypes.size()]));

        ClusterMap map = new ClusterMap();

        // predNumber numbers the variables in the order they are added, and the clusters store
        // these numbers. Every branch below therefore increments it once per addQueryVariable
        // call.
        int predNumber = 0;
        // modifiers start at 1: token 0 is never a modifier
        for (int i = 0; i < sentence.length(); ++i) {
            for (int j = 1; j < sentence.length(); ++j) {

                // A token is never paired with itself.
                if (i == j) continue;

                Token from = sentence.getToken(i);
                Token to = sentence.getToken(j);

                if (!usePOSBased) {
                    for (String type : labelTypes) {
                        LabelledDependency predicate = new LabelledDependency(i, j, type);
                        problem.addQueryVariable(predicate, new ILPVariable(predicate.toString(), 0, 1, true));
                        addToClusters(predNumber, map, i, j, type);
                        ++predNumber;
                    }
                } else {

                    String posFrom = from.getFeature("p");
                    String posTo = to.getFeature("p");

                    // Pair mode admits only labels seen between exactly this ordered tag pair. A
                    // pair never seen in collect yields no variables for (i, j), so that arc
                    // cannot be chosen.
                    if (usePair) {
                        POSPair posPair = new POSPair(posFrom, posTo);
                        HashSet<String> types = typesForPosPairs.get(posPair);
                        if (types != null) {
                            for (String type : types) {
                                LabelledDependency predicate = new LabelledDependency(i, j, type);
                                problem.addQueryVariable(predicate, new ILPVariable(predicate.toString(), 0, 1, true));
                                addToClusters(predNumber, map, i, j, type);
                                ++predNumber;
                            }
                        }

                    } else {

                        // Per-tag mode takes the union of the labels seen with either tag in any
                        // role, so it admits at least as many labels as pair mode. Example: if NN
                        // has {nmod, subj} and DT has {det}, the pair gets three variables.
                        HashSet<String> typesFrom = typesForPos.get(posFrom);
                        HashSet<String> typesTo = typesForPos.get(posTo);

                        HashSet<String> types = new HashSet<String>();
                        if (typesFrom != null) types.addAll(typesFrom);
                        if (typesTo != null) types.addAll(typesTo);

                        for (String type : types) {
                            LabelledDependency predicate = new LabelledDependency(i, j, type);
                            problem.addQueryVariable(predicate, new ILPVariable(predicate.toString(), 0, 1, true));
                            addToClusters(predNumber, map, i, j, type);
                            ++predNumber;
                        }
                    }


                }
            }
        }

        // Clusters are handed over only after every variable exists, so each cluster carries its
        // complete index list.
        map.addAllClusters(problem);


        return problem;

    }

    /**
     * Registers one variable index with nine clusters. These are keyed by head, by modifier, by
     * the (head, modifier) link and by label, and by label combined with head, modifier and
     * direction. Direction is i > j, true when the head lies to the right of the modifier; for
     * example, head 3 and modifier 1 gives true.
     */
    private void addToClusters(int predNumber, ClusterMap map, int i, int j, String type) {
        map.getHeadCluster(i).addPredicateIndex(predNumber);
        map.getModCluster(j).addPredicateIndex(predNumber);
        map.getLinkCluster(i, j).addPredicateIndex(predNumber);
        map.getLabelCluster(type).addPredicateIndex(predNumber);
        map.getLabelDirCluster(type, i > j).addPredicateIndex(predNumber);
        map.getLabelHeadCluster(type, i).addPredicateIndex(predNumber);
        map.getLabelModCluster(type, j).addPredicateIndex(predNumber);
        map.getLabelHeadDirCluster(type, i, i > j).addPredicateIndex(predNumber);
        map.getLabelModDirCluster(type, j, i > j).addPredicateIndex(predNumber);

    }

    /**
     * Builds the gold assignment by looking up each edge's LabelledDependency among the query
     * variables and setting it to 1. Only variables for gold edges are set here.
     */
    public ILPSolution getSolution(ILPProblem problem, Object y) {
        Parse parse = (Parse) y;
        ILPSolution solution = new ILPSolution();
        for (Edge edge : parse.getEdges()) {
            solution.setValueForQueryVariable(problem.getQueryVariable(new LabelledDependency(edge)), 1);
        }
        return solution;
    }

    /**
     * Lists the gold edges as LabelledDependency objects, the same kind of key used for the query
     * variables.
     */
    public Iterable getTruePredicates(Object y) {
        LinkedList result = new LinkedList();
        Parse parse = (Parse) y;
        for (Edge edge : parse.getEdges()) {
            result.add(new LabelledDependency(edge));
        }
        return result;
    }

    /**
     * Decodes a solution: each query variable whose value equals 1 becomes an edge of weight 1.0
     * between the tokens at its head and modifier positions. If the sentence returns null for a
     * position, a new Token named by the position number stands in for it.
     */
    public Object getY(ILPProblem mapping, ILPSolution solution) {

        Parse y = new Parse();

        Sentence x = (Sentence) mapping.getX();

        HashMap<Integer, Token> tokens = new HashMap<Integer, Token>();

        for (ILPVariable variable : mapping.getQueryVariables()) {
            if (solution.getValueForQueryVariable(variable) == 1)
                {
                // The cast holds for problems built by getILPProblem, since every query predicate
                // added there is a LabelledDependency.
                LabelledDependency dependency = (LabelledDependency) mapping.getQueryPredicate(variable);
                Token from = x.getToken(dependency.getHead());
                if (from == null) {
                    from = new Token(Integer.toString(dependency.getHead()), dependency.getHead());
                    tokens.put(dependency.getHead(), from);
                }
                Token to = x.getToken(dependency.getModifier());
                if (to == null) {
                    to = new Token(Integer.toString(dependency.getModifier()), dependency.getModifier());
                    tokens.put(dependency.getModifier(), to);
                }
                y.addEdge(new Edge(from, to, 1.0, dependency.getLabel()));
            }
        }


        return y;
    }

    /**
     * Lazily creates one PredicateCluster per key in each of nine maps and tags each cluster with
     * its kind constant. Repeated gets with an equal key return the same cluster, which is what
     * lets addToClusters accumulate indices.
     */
    private static class ClusterMap {

        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> linkCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();
        private HashMap<Integer, ILPProblem.PredicateCluster> headCluster = new HashMap<Integer, ILPProblem.PredicateCluster>();
        private HashMap<Integer, ILPProblem.PredicateCluster> modCluster = new HashMap<Integer, ILPProblem.PredicateCluster>();
        private HashMap<String, ILPProblem.PredicateCluster> labelCluster = new HashMap<String, ILPProblem.PredicateCluster>();

        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> labelHeadDirCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();
        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> labelModDirCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();
        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> labelDirCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();
        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> labelHeadCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();
        private HashMap<Tuple<Integer>, ILPProblem.PredicateCluster> labelModCluster = new HashMap<Tuple<Integer>, ILPProblem.PredicateCluster>();


        /**
         * Copies every created cluster into the problem's cluster list, grouped by kind. A cluster
         * exists only for keys that received at least one variable.
         */
        public void addAllClusters(ILPProblem problem) {
            problem.getQueryPredicateClusters().addAll(linkCluster.values());
            problem.getQueryPredicateClusters().addAll(labelCluster.values());

            problem.getQueryPredicateClusters().addAll(headCluster.values());
            problem.getQueryPredicateClusters().addAll(modCluster.values());

            problem.getQueryPredicateClusters().addAll(labelDirCluster.values());
            problem.getQueryPredicateClusters().addAll(labelHeadCluster.values());
            problem.getQueryPredicateClusters().addAll(labelModCluster.values());
            problem.getQueryPredicateClusters().addAll(labelHeadDirCluster.values());
            problem.getQueryPredicateClusters().addAll(labelModDirCluster.values());
        }

        public ILPProblem.PredicateCluster getLinkCluster(int i, int j) {
            Tuple<Integer> key = new Tuple<Integer>(i, j);
            ILPProblem.PredicateCluster result = linkCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LINK);
            linkCluster.put(key, result);
            return result;
        }

        public ILPProblem.PredicateCluster getHeadCluster(int token) {
            ILPProblem.PredicateCluster result = headCluster.get(token);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(HEAD);
            headCluster.put(token, result);
            return result;
        }


        public ILPProblem.PredicateCluster getModCluster(int token) {
            ILPProblem.PredicateCluster result = modCluster.get(token);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(MOD);
            modCluster.put(token, result);
            return result;

        }


        public ILPProblem.PredicateCluster getLabelCluster(String label) {
            ILPProblem.PredicateCluster result = labelCluster.get(label);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL);
            labelCluster.put(label, result);
            return result;

        }

        public ILPProblem.PredicateCluster getLabelHeadDirCluster(String label, int head, boolean forward) {

            // The key combines the label's hashCode, the head position, and the direction as 1 or
            // 0. For example, head 4 with forward true becomes (hash, 4, 1).
            Tuple<Integer> key = new Tuple<Integer>(label.hashCode(), head, (forward ? 1 : 0));

            ILPProblem.PredicateCluster result = labelHeadDirCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL_HEAD_DIR);
            labelHeadDirCluster.put(key, result);
            return result;
        }

        public ILPProblem.PredicateCluster getLabelModDirCluster(String label, int mod, boolean forward) {
            Tuple<Integer> key = new Tuple<Integer>(label.hashCode(), mod, (forward ? 1 : 0));

            ILPProblem.PredicateCluster result = labelModDirCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL_MOD_DIR);
            labelModDirCluster.put(key, result);
            return result;

        }

        public ILPProblem.PredicateCluster getLabelDirCluster(String label, boolean forward) {
            Tuple<Integer> key = new Tuple<Integer>(label.hashCode(), (forward ? 1 : 0));

            ILPProblem.PredicateCluster result = labelDirCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL_DIR);
            labelDirCluster.put(key, result);
            return result;

        }

        public ILPProblem.PredicateCluster getLabelHeadCluster(String label, int head) {
            Tuple<Integer> key = new Tuple<Integer>(label.hashCode(), head);

            ILPProblem.PredicateCluster result = labelHeadCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL_HEAD);
            labelHeadCluster.put(key, result);
            return result;

        }

        public ILPProblem.PredicateCluster getLabelModCluster(String label, int mod) {
            Tuple<Integer> key = new Tuple<Integer>(label.hashCode(), mod);

            ILPProblem.PredicateCluster result = labelModCluster.get(key);
            if (result != null) return result;

            result = new ILPProblem.PredicateCluster(LABEL_MOD);
            labelModCluster.put(key, result);
            return result;

        }

    }


    /**
     * Kind names given to clusters, one for each ClusterMap map.
     */
    public static final String LINK = "link";
    public static final String HEAD = "head";
    public static final String MOD = "mod";
    public static final String LABEL = "label";
    public static final String LABEL_HEAD_DIR = "label+head+dir";
    public static final String LABEL_MOD_DIR = "label+mod+dir";
    public static final String LABEL_DIR = "label+dir";
    public static final String LABEL_HEAD = "label+head";
    public static final String LABEL_MOD = "label+mod";


    /**
     * Key for typesForPosPairs. Equality compares both tags in order, so (NN, DT) and (DT, NN) are
     * different keys.
     */
    private static class POSPair implements Serializable {
        String pos1;

        public POSPair(String pos1, String pos2) {
            this.pos1 = pos1;
            this.pos2 = pos2;
        }

        String pos2;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            POSPair posPair = (POSPair) o;

            if (!pos1.equals(posPair.pos1)) return false;
            if (!pos2.equals(posPair.pos2)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = pos1.hashCode();
            // Combines the two tag hashes as 29 * h1 + h2.
            result = 29 * result + pos2.hashCode();
            return result;
        }
    }


}
