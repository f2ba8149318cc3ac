/*
 * Scores a guessed parse against a gold parse through Parse.matches with labels ignored. It keeps
 * no configuration, and each get returns a new Configuration.
 */
package i2.dependencyparser;

import i2.BinaryFunction;
import i2.util.Configuration;

public class UnlabelledMatches implements BinaryFunction {

	public Number evaluate(Object goldObject, Object guessObject) {
		Parse gold = (Parse)goldObject;
		Parse guess = (Parse)guessObject;
		return guess.matches(gold,false);
	}

	public void setConfiguration(Configuration configuration) {
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}
}
