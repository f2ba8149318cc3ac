/*
 * Adds one global feature per token whose "p" feature is in supportedPos: the toLine string of the
 * frame that frameClass builds for it. During training, collect counts these strings and records
 * which ones occur under each head tag. registerFeatures then adds every string counted more than
 * cutoff times to the index map. getFeatureVector scores a parse with these features, and addToILP
 * turns the learned weights into objective terms on configuration variables. newX must run before
 * each sentence's addToILP, because it resets the set of variables created so far.
 */
package i2.dependencyparser;

import i2.FeatureIndexMap;
import i2.ILP;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.IncrementalGlobalFeatureExtractor;
import i2.util.Configuration;
import i2.util.Counter;
import i2.util.DenseVector;
import i2.util.MultiMapSet;
import i2.util.SparseVector;

import java.util.Collection;
import java.util.HashSet;

/**
 * Global features on frames that are local to the sentence.
 */
public class FrameFeatures implements IncrementalGlobalFeatureExtractor {

    private FeatureIndexMap map;
    private Class frameClass;
    private HashSet<String> supportedPos = new HashSet<String>();
    private Counter<String> featureCounts = new Counter<String>();
    private int minTagCount = 10;
    private String countFile;
    private HashSet<ILPVariable> frameVariables;
    /**
     * Maps each head tag to every frame string collect saw under it. These are the competitors
     * scored in addToILP.
     */
    private MultiMapSet<String, String> tag2frames = new MultiMapSet<String, String>();
    /**
     * A feature is registered only if its count is strictly greater than this.
     */
    private int cutoff = 0;


    public String getCountFile() {
        return countFile;
    }

    public void setCountFile(String countFile) {
        this.countFile = countFile;
    }

    public void addSupportedPOS(String pos) {
        supportedPos.add(pos);
    }

    public Class getFrameClass() {
        return frameClass;
    }

    public void setFrameClass(Class frameClass) {
        this.frameClass = frameClass;
    }

    /**
     * For each frame string seen under this token's head tag that has an index, a different frame
     * with positive weight subtracts that weight, and the current frame with negative weight adds
     * it. For example, with tag VB, frame A weighted 2 and the current frame B weighted -1, the
     * score is -2 + -1 = -3. A score of 0 adds nothing.
     */
    public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp, DenseVector weights) {
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                Collection<String> possibleFeatures = tag2frames.get(frame.getTag());
                String extractedFeature = getFeatureString(frame);
                double score = 0.0;
                for (String feature : possibleFeatures) {
                    int indexForName = map.getIndexForName(feature);
                    if (indexForName != -1) {
                        double weight = weights.get(indexForName);
                        if (!feature.equals(extractedFeature)) {
                            if (weight > 0.0) {
                                score -= weight;
                            }
                        } else {
                            if (weight < 0.0) {
                                score += weight;
                            }
                        }
                    }
                }
                if (score != 0.0) {
                    // Passing frameVariables stops a second equal variable, and so a doubled term,
                    // within one sentence.
                    ILPVariable configuration = frame.createConfiguration(problem, ilp, parse, token, frameVariables);
                    if (configuration != null) {
                        ilp.getObjectiveFunction().addTerm(score, configuration);
                        frameVariables.add(configuration);
                    }
                }
            }
        }
    }

    /**
     * Counts 1 for each supported token whose frame string was registered. Unregistered frames add
     * nothing.
     */
    public SparseVector getFeatureVector(Object x, Object y) {
        SparseVector result = new SparseVector(map.size());
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                String feature = getFeatureString(frame);
                int indexForName = map.getIndexForName(feature);
                if (indexForName != -1) {
                    result.add(indexForName, 1.0);
                }
            }
        }
        return result;
    }

    public void setFeatureIndexMap(FeatureIndexMap map) {
        this.map = map;
    }

    /**
     * Must see the training data before registerFeatures, and fills tag2frames, which addToILP
     * relies on.
     */
    public void collect(Object x, Object y) {
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                String feature = getFeatureString(frame);
                tag2frames.add(frame.getTag(), feature);
                featureCounts.increment(feature);
            }
        }
    }

    public int getCutoff() {
        return cutoff;
    }

    public void setCutoff(int cutoff) {
        this.cutoff = cutoff;
    }

    /**
     * With the default cutoff of 0, every string seen at least once is registered.
     */
    public void registerFeatures(FeatureIndexMap map) {
        for (String feature : featureCounts.keySet()) {
            if (featureCounts.getCount(feature) > cutoff)
                map.register(feature);
        }
    }

    public void newX() {
        frameVariables = new HashSet<ILPVariable>();
    }

    private String getFeatureString(Frame frame) {
        return frame.toLine();
    }

    /**
     * Reads frameClass, supportedPOS (which replaces the current set) and cutoff (default 0). An
     * unknown class name is rethrown as a RuntimeException.
     */
    public void setConfiguration(Configuration configuration) {
        try {
            setFrameClass(Class.forName(configuration.getString("frameClass")));
            supportedPos.clear();
            supportedPos.addAll(configuration.getCommaSeparatedList("supportedPOS"));
            cutoff = configuration.getInt("cutoff", 0);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem when configuring FrameFeatures", e);
        }
    }

    /**
     * Writes the same three keys setConfiguration reads, so frameClass must be set first.
     */
    public Configuration getConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setString("frameClass", frameClass.getName());
        configuration.setCommaSeparatedList("supportedPOS", supportedPos);
        configuration.setInt("cutoff", cutoff);
        return configuration;
    }
}
