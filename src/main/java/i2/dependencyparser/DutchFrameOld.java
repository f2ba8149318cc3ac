/*
 * Describes one token's dependency frame: the labels of its left and right children, each side
 * ordered by child position, plus its head word, part of speech, feats and incoming label.
 * generateFrameFile reads CoNLL parses, builds a frame for every token, strips the labels listed
 * in clean, replaces parent label and head word with "X", counts the resulting frames, and writes
 * them sorted with their counts. createFrameConfiguration links a frame to an ILP by making a 0/1
 * variable and passing it to addEquivalence along with the parse's child and non-child link
 * variables. Equality, hashing and ordering all read the mutable fields, so a frame used as a map
 * key or sorted must not change afterwards.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.util.Counter;
import i2.util.Pair;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class for representing a frame for a Dutch word.
 */
public class DutchFrameOld implements Comparable {


    public String getFeats() {
        return feats;
    }

    public void setFeats(String feats) {
        this.feats = feats;
    }

    private LinkedList<String> left  = new LinkedList();
    private LinkedList<String> right = new LinkedList();
    private String parentLabel;
    private String headWord;
    private String headPos;
    private String feats;
    private boolean considerModifiers;
    public String getHeadWord(){
    	return headWord;
    }

    public String getHeadPos() {
		return headPos;
	}

	/**
	 * The parent label comes from the first incoming edge, or "ISROOT" when there is none.
	 * Children strictly to the right of the token go to the right list and all others go to the
	 * left. Both lists are sorted by ascending child position. Example: a token at 4 with children
	 * 1 (su), 3 (det) and 6 (obj1) gives left [su, det] and right [obj1].
	 */
	public DutchFrameOld(Parse parse, Token token){
        List<Edge> incomingEdges = parse.getIncomingEdges(token);
        parentLabel = (incomingEdges.size() == 0) ? "ISROOT" : incomingEdges.get(0).getLabel();
        headWord = token.getFeature("w");
        headPos = token.getFeature("p");
        feats = token.getFeature("feats");
        considerModifiers = true;
        LinkedList<Pair<String, Integer>> leftLabels  = new LinkedList();
        LinkedList<Pair<String, Integer>> rightLabels = new LinkedList();
        for (Edge outgoing : parse.getOutgoingEdges(token)){
            if (outgoing.getTo().getPosition() > token.getPosition()) {
                rightLabels.add(new Pair<String, Integer>(outgoing.getLabel(), outgoing.getTo().getPosition()));
            } else {
                leftLabels.add(new Pair<String, Integer>(outgoing.getLabel(), outgoing.getTo().getPosition()));
            }
        }
        Collections.sort(leftLabels, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
                return o1.getArg2() - o2.getArg2();
            }
        });
        Collections.sort(rightLabels, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
                return o1.getArg2() - o2.getArg2();
            }
        });
        for (Pair<String, Integer> pair : leftLabels) {
            left.add(pair.getArg1());
        }
        for (Pair<String, Integer> pair : rightLabels) {
            right.add(pair.getArg1());
        }
    }

    /**
     * Drops every occurrence of the label from both sides. The explicit iterator lets elements be
     * removed during the scan without a ConcurrentModificationException.
     */
    public void removeLabels(String type){
        for (Iterator<String> i = left.iterator(); i.hasNext();) {
            String label = i.next();
            if (label.equals(type)) i.remove();
        }
        for (Iterator<String> i = right.iterator(); i.hasNext();) {
            String label = i.next();
            if (label.equals(type)) i.remove();
        }
    }

    /**
     * The copy gets its own label lists, so later removals or setter calls on either frame leave
     * the other unchanged.
     */
    public DutchFrameOld copy(){
        DutchFrameOld result = new DutchFrameOld(headWord, headPos, parentLabel, feats, considerModifiers);
        result.getLeft().addAll(left);
        result.getRight().addAll(right);
        return result;
    }

    /**
     * Leaves both label lists empty; copy fills them afterwards.
     */
    public DutchFrameOld(String headWord, String headPos, String parentLabel, String feats, boolean considerModifiers) {
        this.headWord = headWord;
        this.headPos = headPos;
        this.parentLabel = parentLabel;
        this.considerModifiers = considerModifiers;
        this.feats = feats;
    }

    /**
     * Returns the live list, not a copy, so callers can change this frame's equality and hash
     * through it.
     */
    public LinkedList<String> getLeft() {
        return left;
    }

    public LinkedList<String> getRight() {
        return right;
    }

    public String getParentLabel() {
        return parentLabel;
    }

    public void setParentLabel(String parentLabel) {
        this.parentLabel = parentLabel;
    }

    public boolean isConsiderModifiers() {
        return considerModifiers;
    }

    public void setConsiderModifiers(boolean considerModifiers) {
        this.considerModifiers = considerModifiers;
    }

    public void setHeadWord(String headWord) {
        this.headWord = headWord;
    }

    public void setHeadPos(String headPos) {
        this.headPos = headPos;
    }

    /**
     * Two frames are equal only if all seven fields match, including the order of labels on each
     * side and the considerModifiers flag.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DutchFrameOld frame = (DutchFrameOld) o;

        if (considerModifiers != frame.considerModifiers) return false;
        if (feats != null ? !feats.equals(frame.feats) : frame.feats != null) return false;
        if (headPos != null ? !headPos.equals(frame.headPos) : frame.headPos != null) return false;
        if (headWord != null ? !headWord.equals(frame.headWord) : frame.headWord != null) return false;
        if (left != null ? !left.equals(frame.left) : frame.left != null) return false;
        if (parentLabel != null ? !parentLabel.equals(frame.parentLabel) : frame.parentLabel != null) return false;
        if (right != null ? !right.equals(frame.right) : frame.right != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, combined with multiplier 29, so equal frames hash
        // alike.
        int result = left != null ? left.hashCode() : 0;
        result = 29 * result + (right != null ? right.hashCode() : 0);
        result = 29 * result + (parentLabel != null ? parentLabel.hashCode() : 0);
        result = 29 * result + (headWord != null ? headWord.hashCode() : 0);
        result = 29 * result + (headPos != null ? headPos.hashCode() : 0);
        result = 29 * result + (feats != null ? feats.hashCode() : 0);
        result = 29 * result + (considerModifiers ? 1 : 0);
        return result;
    }

    /**
     * Joins the labels with no separator and puts "_" between the two sides. Example: left [su]
     * and right [obj1] give "su_obj1".
     */
    public String toVariableName(){
        StringBuilder builder = new StringBuilder();
        for (String label : left) builder.append(label);
        builder.append("_");
        for (String label : right) builder.append(label);
        return builder.toString();
    }

    @Override
    public String toString(){
        return headPos + "\t" + feats + "\t" + headWord + "\t" + parentLabel + "\t" + considerModifiers + "\t" + left + "\t" + right;
    }

    /**
     * Compares string forms, so sorting orders frames by part of speech first, then feats, head
     * word, parent label, flag and the label lists.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    /**
     * Makes one pass over the parses, then one sorted pass over the distinct frames. Each output
     * line holds the frame's tab-separated fields, then "\t " and the counts of its part of
     * speech, feats and head word, and finally the frame's own count.
     */
    public static void generateFrameFile(String inFile, String outFile) throws IOException {
        FileInputStream in = new FileInputStream(inFile);
        CoNLLParseIterator parses = new CoNLLParseIterator(in);
        PrintWriter writer = new PrintWriter(outFile);
        Counter<DutchFrameOld>    frameCounts = new Counter();
        Counter<String>     wordCounts  = new Counter();
        Counter<String>     posCounts = new Counter();
        Counter<String>     featsCounts = new Counter();
        while (parses.hasNext()){
            Parse parse = parses.next();
            for (Token token : parse.getTokens()){
                DutchFrameOld fullFrame = new DutchFrameOld(parse, token);
                // This flag takes part in equals and toString, so every counted frame carries
                // false.
                fullFrame.setConsiderModifiers(false);
                clean(fullFrame);
                // Each stage is a separate copy: parent label and head word are replaced with "X"
                // so frames that differ only in those fields merge into one count key.
                DutchFrameOld withoutParent = fullFrame.copy();
                withoutParent.setParentLabel("X");
                DutchFrameOld withoutWord = withoutParent.copy();
                withoutWord.setHeadWord("X");
                frameCounts.increment(withoutWord);
                // The word, POS and feats tallies use the token's raw features, so they count
                // every token and not only distinct frames.
                wordCounts.increment(token.getFeature("w"));
                posCounts.increment(token.getFeature("p"));
                featsCounts.increment(token.getFeature("feats"));
            }
        }
        in.close();
        LinkedList<DutchFrameOld> frames = new LinkedList(frameCounts.keySet());
        Collections.sort(frames);
        for (DutchFrameOld frame : frames) {
            int frameCount = frameCounts.getCount(frame);
            int headWordCount = wordCounts.getCount(frame.getHeadWord());
            int headPosCount = posCounts.getCount(frame.getHeadPos());
            int featsCount = featsCounts.getCount(frame.getFeats());
            writer.println(frame.toString() + "\t " + headPosCount+ "\t" + featsCount + "\t" + headWordCount + "\t" + frameCount);
        }
        writer.close();
    }

    /**
     * The configuration variable is tied by addEquivalence to two lists. The first holds query
     * variables for existing child edges whose label appears on the matching side of this frame;
     * only membership is checked, not order or multiplicity. The second holds link variables from
     * this token to every other position that is not already its child.
     */
    public ILPVariable createFrameConfiguration(Parse parse, Token token, ILPProblem problem, ILP ilp) {
        LinkedList<ILPVariable> frameVariables = new LinkedList();
        LinkedList<ILPVariable> notFrameVariables = new LinkedList();
        HashSet<Integer> children = new HashSet<Integer>();
        for (Edge e : parse.getOutgoingEdges(token)) {
            children.add(e.getTo().getPosition());
            if ((e.getTo().getPosition() < token.getPosition() &&  getLeft().contains(e.getLabel())) ||
                    (e.getTo().getPosition() > token.getPosition() &&  getRight().contains(e.getLabel()))) {
                frameVariables.add(problem.getQueryVariable(new LabelledDependency(e)));
            }
        }
        // Position 0 is never a candidate in this loop, and positions of existing children are
        // skipped through the set filled above.
        for (int child = 1; child < parse.size(); child++){
            if (child != token.getPosition() && !children.contains(child)){
                ILPVariable link = problem.getVariable("link", new Dependency(token.getPosition(), child));
                notFrameVariables.add(link);
            }
        }
        // Named from the token position and the frame's labels, for example "4_su_obj1", with
        // bounds 0 and 1. It is added to the ILP's variable list and also returned to the caller.
        ILPVariable configuration = new ILPVariable(token.getPosition() + "_" + toVariableName(), 0, 1, false);
        ilp.addEquivalence(configuration, frameVariables, notFrameVariables);
        ilp.getVariables().add(configuration);
        return configuration;
    }

    /**
     * Removes eleven fixed labels from both sides, so these dependents do not distinguish frames.
     */
    public static void clean(DutchFrameOld frame){
        frame.removeLabels("punct");
        frame.removeLabels("mod");
        frame.removeLabels("predm");
        frame.removeLabels("cnj");
        frame.removeLabels("body");
        frame.removeLabels("predc");
        frame.removeLabels("vc");
        frame.removeLabels("pc");
        frame.removeLabels("me");
        frame.removeLabels("ld");
        frame.removeLabels("svp");
    }

    /**
     * The optional first and second arguments are the input and output paths; when absent,
     * built-in defaults are used.
     */
    public static void main(String[] args) throws IOException {
        String inFile = args.length > 0 ? args[0] : "/group/project/conllx/data/dutch/alpino/train/split_train.conll";
        String outFile = args.length > 1 ? args[1] : "/tmp/dutch.frames";
        generateFrameFile(inFile, outFile);
    }


}
