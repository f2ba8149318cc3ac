package i2.dependencyparser.viewer;

import static org.junit.Assert.assertEquals;

import i2.dependencyparser.CoNLLParseIterator;
import i2.dependencyparser.Edge;
import i2.dependencyparser.Parse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The comparison ParsePanel colours by (guess edges not in gold red, gold edges not in the guess
 * blue) and the accuracies the viewer shows, on gold and guess read from separate files.
 */
public class GoldGuessComparisonTest {

	/**
	 * Skips sentence parses, so 0 is the first.
	 */
	private static Parse read(String file, int sentence) throws FileNotFoundException {
		CoNLLParseIterator parses = new CoNLLParseIterator(new FileInputStream(file));
		for (int i = 0; i < sentence; i++)
			parses.next();
		return parses.next();
	}

	private static String compare(int sentence) throws FileNotFoundException {
		Parse gold = read("examples/dutch.conll", sentence);
		Parse guess = read("examples/dutch.guess.conll", sentence);
		// matches fills all three sets; they start empty.
		HashSet<Edge> notInGold = new HashSet<Edge>(), notInGuess = new HashSet<Edge>(), wrongLabel = new HashSet<Edge>();
		guess.matches(gold, notInGold, notInGuess, wrongLabel);
		// TreeSets sort the edge strings, so the result does not hang on hash order.
		return "" + strings(notInGold) + strings(notInGuess) + strings(wrongLabel) + " "
				+ guess.accuracy(gold, true) + " " + guess.accuracy(gold, false);
	}

	private static TreeSet<String> strings(HashSet<Edge> edges) {
		TreeSet<String> result = new TreeSet<String>();
		for (Edge edge : edges)
			result.add(edge.toString());
		return result;
	}

	/**
	 * 4 / 6.0 gives the double the accuracy prints; in sentence 4, 0.875 is 7 of 8 links labelled
	 * right, 1.0 all 8 heads right.
	 */
	@Test
	public void wrongHeadsAndLabels() throws FileNotFoundException {
		// two wrong heads: red (3,4) and (5,6), blue (5,4) and (3,6); 4 of 6 right
		assertEquals("[(3,4,det), (5,6,punct)][(3,6,punct), (5,4,det)][] " + 4 / 6.0 + " " + 4 / 6.0, compare(0));
		// right head, wrong label: no colour, only the labelled accuracy drops
		assertEquals("[][][(3,5,obj1)] 0.875 1.0", compare(4));
	}
}
