package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import i2.dependencyparser.CoNLLParseIterator;
import i2.dependencyparser.Parse;
import i2.util.Configuration;
import i2.util.DenseVector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainAndEvaluateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * OnlineLearner.main writes the model, Evaluator.main parses the example with it. The trained
	 * model parses better than the same model with all weights 0, where training starts.
	 */
	@Test
	public void trainingRaisesTheEvaluatorsAccuracy() throws Exception {
		String model = new File(folder.getRoot(), "dutch.model").getPath();
		OnlineLearner.main(new String[] { "-model=examples/model.conf", "-conf=examples/trainer.conf",
				"-fva=" + new File(folder.getRoot(), "fva"), "examples/dutch.conll", model });
		double trained = evaluate(model);

		LinearLocalWeightProvider provider = (LinearLocalWeightProvider) new Model(new Configuration(model)).getLocalWeightProvider();
		provider.getFeatureMap().saveToBinary(new DenseVector(provider.getFeatureMap().size()), model + ".local");
		double untrained = evaluate(model);

		assertTrue(trained + " after, " + untrained + " before", trained > untrained);
	}

	/**
	 * Runs Evaluator.main and returns the average labelled accuracy it prints last, after checking
	 * that it equals the accuracy of the written parses against the gold ones, one for one.
	 */
	private double evaluate(String model) throws Exception {
		String parsed = new File(folder.getRoot(), "parsed.conll").getPath();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		try {
			Evaluator.main(new String[] { "-conf=examples/evaluator.conf", model, "examples/dutch.conll", parsed });
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		String[] last = lines[lines.length - 1].trim().split("\\s+");

		Iterator gold = new CoNLLParseIterator().loadData("examples/dutch.conll");
		Iterator guess = new CoNLLParseIterator().loadData(parsed);
		double sum = 0;
		int count = 0;
		while (gold.hasNext()) {
			sum += ((Parse) guess.next()).accuracy((Parse) gold.next(), true);
			count++;
		}
		assertFalse(guess.hasNext());
		assertEquals(count - 1, Integer.parseInt(last[0]));
		assertEquals(100 * sum / count, Double.parseDouble(last[3]), 0.001);
		return sum / count;
	}
}
