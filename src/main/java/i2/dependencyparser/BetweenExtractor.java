/*
 * Builds "between" features for a dependency edge. For each token strictly between the head and
 * the modifier, it joins one token feature of the left end, the middle token and the right end.
 * Each such string is emitted twice: once plain, and once with a bucketed distance and the edge
 * direction appended. Labelled predicates are reduced to unlabelled dependencies before
 * extraction.
 */
package i2.dependencyparser;

import i2.AbstractLocalFeatureExtractor;
import i2.LocalFeatureExtractor;
import i2.LocalFeatureExtractorLoader;

import java.util.Collection;
import java.util.Vector;

public class BetweenExtractor extends AbstractLocalFeatureExtractor {

    /**
     * Name of the token feature read at each position. The constructor always overwrites this
     * default.
     */
    private String featureType = "p";

    public BetweenExtractor(String featureType) {
        this.featureType = featureType;

        setSingle(true);
    }

    /**
     * The string form of the whole collection of feature strings.
     */
    public String getFeatureString(Object x, Object predicate) {
        return getFeatureStrings(x, predicate).toString();
    }

    @Override
    public Collection<String> getFeatureStrings(Object x, Object predicate) {
        Dependency dep = (Dependency) predicate;
        int head = dep.getHead();
        int modifier = dep.getModifier();
        // The ends are ordered by position, whatever the edge direction, so from is always the
        // left end.
        int from =  head < modifier ? head : modifier;
        int to = head > modifier ? head : modifier;
        int distance = to - from;
        // Buckets the distance: 1 gives 0, 2 gives 1, 3 to 5 give themselves, 6 to 10 give 5, and
        // anything above 10 gives 10. For example, a distance of 7 gives "5".
        int coarse = 0;
        if  (distance > 10) coarse = 10;
        else if (distance > 5) coarse = 5;
        else if (distance > 4) coarse = 4;
        else if (distance > 3) coarse = 3;
        else if (distance > 2) coarse = 2;
        else if (distance > 1) coarse = 1;
        String dist = String.valueOf(coarse);
        // "l" means the head is to the left of the modifier. Otherwise the code is "r".
        String dir = head < modifier ? "l" : "r";
        // Adjacent tokens have no tokens between them, so they yield an empty collection.
        Vector<String> result = new Vector<String>(to - from - 1);
        Sentence s = (Sentence) x;
        String posFrom =  s.getToken(from).getFeature(featureType);
        String posTo = s.getToken(to).getFeature(featureType);
        for (int i = from + 1; i < to; i++) {
            StringBuffer buffer = new StringBuffer("bet_");
            buffer.append(posFrom).append("_");
            buffer.append(s.getToken(i).getFeature(featureType));
            buffer.append("_").append(posTo);
            result.add(buffer.toString());
            // The second string carries the distance bucket and the direction, such as "...5l".
            result.add(buffer.toString() + dist + dir);
        }
        return result;
    }

    public Object convert(Object x, Object predicate) {
        // Drops the label, so every label of a link shares the same features.
        return new Dependency((LabelledDependency) predicate);    
    }

    public static class Factory implements LocalFeatureExtractorLoader.ExtractorFactory {
        public LocalFeatureExtractor create(String params) {
            String[] split = params.split("_");
            // Takes the part after the first underscore as the feature name. A parameter string
            // with no underscore throws an ArrayIndexOutOfBoundsException.
            return new BetweenExtractor(split[1]);
        }
    }
}
