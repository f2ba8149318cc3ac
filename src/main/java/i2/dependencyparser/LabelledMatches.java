/*
 * Evaluation function that returns guessParse.matches(goldParse, true) for a gold and a guessed
 * parse. It takes no settings.
 */
package i2.dependencyparser;

import i2.BinaryFunction;
import i2.util.Configuration;

public class LabelledMatches implements BinaryFunction {
	public Number evaluate(Object gold, Object guess) {
		Parse goldParse = (Parse) gold;
		Parse guessParse = (Parse) guess;
		return guessParse.matches(goldParse, true);
	}

	public void setConfiguration(Configuration configuration) {}

	public Configuration getConfiguration() {
		return new Configuration();
	}
}
