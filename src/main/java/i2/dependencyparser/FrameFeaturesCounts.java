/*
 * Bins each supported token's frame by its count in a file that Frame.writeCounts produced, giving
 * features "frame_count>5:" plus the tag and "frame_count>1:" plus the tag. frameCounts and
 * tagCounts are created only in setConfiguration, which also loads the count file, so it must run
 * before every other method that reads them. Tokens whose head tag was counted at most minTagCount
 * times get neither features nor ILP terms. collect and registerFeatures build the feature set,
 * getFeatureVector scores a parse, and addToILP turns weights into objective terms, with newX
 * resetting per-sentence state.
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
import i2.util.SparseVector;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * Global features on frames that are local to the sentence, based on how often each frame
 * occurs in a count file.
 */
public class FrameFeaturesCounts implements IncrementalGlobalFeatureExtractor {

    private FeatureIndexMap map;
    private Class frameClass;
    /**
     * Frame counts from the count file, looked up by equality with frames built from the parse.
     */
    private Counter<Frame> frameCounts;
    private HashSet<String> supportedPos = new HashSet<String>();
    private Counter<String> featureCounts = new Counter<String>();
    /**
     * Head-tag counts from the count file, compared against minTagCount.
     */
    private Counter<String> tagCounts;
    /**
     * A head tag must be counted strictly more than 10 times for its tokens to take part.
     */
    private int minTagCount = 10;
    private String countFile;
    private HashSet<ILPVariable> frameVariables;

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
     * Relies on frameClass and both counters already being set, as setConfiguration does.
     */
    public void loadCounts(String inFile) throws IOException {
        Frame.readCounts(frameClass, frameCounts, tagCounts, inFile);
    }

    /**
     * Both count bins for the tag are candidates. A bin the frame does not fall in subtracts its
     * positive weight, and a bin it does fall in adds its negative weight. For example, a frame
     * counted 3 times is only in ">1"; with weights 0.4 for ">5" and -0.2 for ">1", the score is
     * -0.4 + -0.2 = -0.6.
     */
    public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp, DenseVector weights) {
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                if (tagCounts.getCount(frame.getTag()) > minTagCount) {
                    Collection<String> possibleFeatures = getPossibleFeatureStrings(frame);
                    Collection<String> features = getFeatureStrings(frame);
                    double score = 0.0;
                    for (String feature : possibleFeatures) {
                        int indexForName = map.getIndexForName(feature);
                        if (indexForName != -1) {
                            double weight = weights.get(indexForName);
                            if (!features.contains(feature)) {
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
                        // frameVariables comes from newX and keeps one variable per configuration
                        // within a sentence.
                        ILPVariable configuration = frame.createConfiguration(problem, ilp, parse, token, frameVariables);
                        if (configuration != null) {
                            ilp.getObjectiveFunction().addTerm(score, configuration);
                            frameVariables.add(configuration);
                        }
                    }
                }
            }
        }
    }

    public SparseVector getFeatureVector(Object x, Object y) {
        SparseVector result = new SparseVector(map.size());
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                if (tagCounts.getCount(frame.getTag()) > minTagCount) {
                    for (String feature : getFeatureStrings(frame)) {
                        // A bin never seen in collect was not registered and adds nothing.
                        int indexForName = map.getIndexForName(feature);
                        if (indexForName != -1) result.add(indexForName, 1.0);
                    }
                }
            }
        }
        return result;
    }

    public void setFeatureIndexMap(FeatureIndexMap map) {
        this.map = map;
    }

    /**
     * Unlike getFeatureVector, applies no head-tag threshold, so bins of rare tags can be
     * registered even though scoring ignores their tokens.
     */
    public void collect(Object x, Object y) {
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        for (Token token : sentence.getTokens()) {
            if (supportedPos.contains(token.getFeature("p"))) {
                Frame frame = Frame.createFrame(frameClass, parse, token);
                for (String feature : getFeatureStrings(frame)) {
                    featureCounts.increment(feature);
                }
            }
        }
    }

    /**
     * Registers every counted bin, with no cutoff.
     */
    public void registerFeatures(FeatureIndexMap map) {
        for (String feature : featureCounts.keySet()) {
            map.register(feature);
        }
    }

    public void newX() {
        frameVariables = new HashSet<ILPVariable>();
    }

    /**
     * Returns both bins whatever the frame's count. These are the candidates weighed in addToILP.
     */
    public Collection<String> getPossibleFeatureStrings(Frame frame) {
        HashSet<String> features = new HashSet<String>();
        features.add("frame_count>5:" + frame.getTag());
        features.add("frame_count>1:" + frame.getTag());
        return features;
    }

    /**
     * A count of 7 gives both bins, a count of 3 gives only ">1", and a count of 1 gives none.
     */
    private Collection<String> getFeatureStrings(Frame frame) {
        int count = frameCounts.getCount(frame);
        HashSet<String> features = new HashSet<String>();
        if (count > 5)
            features.add("frame_count>5:" + frame.getTag());
        if (count > 1)
            features.add("frame_count>1:" + frame.getTag());
        return features;
    }

    /**
     * The count file and frame class are read before loading, because readCounts rebuilds frames
     * through frameClass. Fresh counters drop any earlier counts. Class and I/O errors are
     * rethrown as RuntimeException.
     */
    public void setConfiguration(Configuration configuration) {
        try {
            setCountFile(configuration.getString("countFile"));
            setFrameClass(Class.forName(configuration.getString("frameClass")));
            frameCounts = new Counter<Frame>();
            featureCounts = new Counter<String>();
            tagCounts = new Counter<String>();
            loadCounts(getCountFile());
            supportedPos.clear();
            supportedPos.addAll(configuration.getCommaSeparatedList("supportedPOS"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Problem when configuring FrameFeatures", e);
        } catch (IOException e) {
            throw new RuntimeException("Problem when configuring FrameFeatures", e);
        }
    }

    /**
     * Writes frameClass, countFile and supportedPOS.
     */
    public Configuration getConfiguration() {
        Configuration configuration = new Configuration();
        configuration.setString("frameClass", frameClass.getName());
        configuration.setString("countFile", countFile);
        configuration.setCommaSeparatedList("supportedPOS", supportedPos);
        return configuration;
    }
}
