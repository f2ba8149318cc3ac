package i2.dependencyparser;

import i2.LossFunction;
import i2.util.Configuration;

/**
 * Loss is the number of gold dependencies that the guess does not match.
 */
public class LossFunctionMatches implements LossFunction {

	@Override
	public double getLoss(Object gold, Object guess)
	{
		final Parse sGold  = (Parse)gold;
		final Parse sGuess = (Parse)guess;
		// Gold size counts the root, so size minus one is the number of gold dependencies. For
		// example, 5 tokens plus root with 3 matches gives 5 - 3 = 2.
		return (sGold.size()-1)-sGuess.matches(sGold, true);
	}

	public void setConfiguration(Configuration preferences) {}

	public Configuration getConfiguration()
	{
		return new Configuration();
	}

}
