/*
 * Evaluation function that scores a guessed parse against the gold one by returning
 * guessParse.accuracy(goldParse, true). It has no settings, so its configuration is empty.
 */
package i2.dependencyparser;

import i2.BinaryFunction;
import i2.util.Configuration;

public class LabelledAccuracy implements BinaryFunction {
    public Number evaluate(Object gold, Object guess) {
        Parse goldParse = (Parse) gold;
        Parse guessParse = (Parse) guess;
        return guessParse.accuracy(goldParse, true);
    }

    public void setConfiguration(Configuration configuration) {
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }
}
