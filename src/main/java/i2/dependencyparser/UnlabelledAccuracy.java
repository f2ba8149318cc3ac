/*
 * Scores a guessed parse against a gold parse through Parse.accuracy with labels ignored. It keeps
 * no configuration, and each get returns a new Configuration.
 */
package i2.dependencyparser;

import i2.BinaryFunction;
import i2.util.Configuration;

public class UnlabelledAccuracy implements BinaryFunction {

	public Number evaluate(Object goldObject, Object guessObject) {
		Parse gold = (Parse)goldObject;
		Parse guess = (Parse)guessObject;
		return guess.accuracy(gold,false);
	}

	public void setConfiguration(Configuration configuration) {
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}
}
