/*
 * Forbids verb frame configurations that counts loaded from a file mark as unseen although their
 * features are frequent. loadCounts must fill the counters before addToILP runs. For each token
 * whose "p" feature starts with "V", addToILP builds a DutchFrameOld from the parse, generalises
 * it and looks it up. setConfiguration does nothing.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.IncrementalConstraintExtractor;
import i2.util.Configuration;
import i2.util.Counter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A set of constraints that try to correct certain frame mistakes automatically. Currently only
 * checks for unseen verb frames with frequent features.
 */
public class FrameConstraints implements IncrementalConstraintExtractor {

    /**
     * Keyed by generalised frame. A lookup hits only when a loaded frame compares equal to the
     * generalised frame built in addToILP.
     */
    private Counter<DutchFrameOld> counts = new Counter<DutchFrameOld>();
    private Counter<String> posCounts = new Counter<String>();
    private Counter<String> featCounts = new Counter<String>();
    /**
     * Features must have been counted strictly more than this many times.
     */
    private int minimalFeatCount = 5;

    /**
     * Forbids the frame configuration of each verb whose frame was never counted but whose
     * features were counted more than the minimal feature count.
     */
    public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp) {
        Parse parse = (Parse) y;
        Sentence sentence = (Sentence) x;
        for (Token token : sentence.getTokens()) {
            if (token.getFeature("p").startsWith("V")) {
                DutchFrameOld frame = new DutchFrameOld(parse, token);
                frame.setHeadWord("X");
                frame.setParentLabel("X");
                frame.setConsiderModifiers(false);
                // Head word and parent label are set to "X" and modifiers are switched off before
                // clean, so tokens that differ only in these share one count.
                DutchFrameOld.clean(frame);
                int count = counts.getCount(frame);
                int featsCount = featCounts.getCount(frame.getFeats());
                // For example, features counted 8 times with a frame count of 0 force the
                // configuration false. Features counted exactly 5 times do not.
                if (featsCount > minimalFeatCount && count == 0) {
                    ILPVariable configuration = frame.createFrameConfiguration(parse, token, problem, ilp);
                    ilp.setState(configuration, false);
                }
            }
        }
    }

    /**
     * Reads tab-separated columns: 0 POS, 1 features, 2 word, 3 parent label, 4 modifier flag
     * ("true" means on), 5 and 6 bracketed left and right lists, 7 POS count, 8 features count and
     * 10 frame count. A repeated features or POS value overwrites the earlier count.
     */
    public void loadCounts(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] split = line.split("[\t]+");
            String pos = split[0].trim();
            String feats = split[1].trim();
            String word = split[2].trim();
            String parentLabel = split[3].trim();
            boolean mod = split[4].equals("true");
            DutchFrameOld frame = new DutchFrameOld(word, pos, parentLabel, feats, mod);
            String[] left = split[5].substring(1, split[5].length() - 1).split("[, ]+");
            String[] right = split[6].substring(1, split[6].length() - 1).split("[, ]+");
            for (String label : left) {
                if (!label.equals(""))
                    frame.getLeft().add(label.trim());
            }
            for (String label : right) {
                if (!label.equals(""))
                    frame.getRight().add(label.trim());
            }
            int posCount = Integer.parseInt(split[7].trim());
            int featsCount = Integer.parseInt(split[8].trim());
            int frameCount = Integer.parseInt(split[10].trim());
            counts.setCount(frame, frameCount);
            featCounts.setCount(feats, featsCount);
            posCounts.setCount(pos, posCount);
        }
        reader.close();
    }

    public void setConfiguration(Configuration configuration) {
    }

    public Configuration getConfiguration() {
        return null;
    }
}
