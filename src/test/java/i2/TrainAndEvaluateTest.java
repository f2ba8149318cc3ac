package i2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import i2.dependencyparser.CoNLLParseIterator;
import i2.dependencyparser.Parse;
import i2.util.Configuration;
import i2.util.DenseVector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainAndEvaluateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * OnlineLearner.main writes the model, Evaluator.main parses the example with it. The trained
	 * model parses better than the same model with all weights 0, where training starts. An
	 * average rule without denom divides by the example count, as denom=0 does.
	 */
	@Test
	public void trainingRaisesTheEvaluatorsAccuracy() throws Exception {
		// The model and the files beside it, model + ".global" and model + ".local", live in the
		// temporary folder and go with it.
		String model = new File(folder.getRoot(), "dutch.model").getPath();
		OnlineLearner.main(new String[] { "-model=examples/model.conf", "-conf=examples/trainer.conf",
				"-fva=" + new File(folder.getRoot(), "fva"), "examples/dutch.conll", model });
		double trained = evaluate(model, "examples/evaluator.conf");
		Path conf = folder.getRoot().toPath().resolve("evaluator.conf");
		// The copy lacks only the denom line, so both evaluations must agree to 1e-9.
		Files.writeString(conf, Files.readString(Paths.get("examples/evaluator.conf")).replace("average.1.denom=0", ""));
		assertEquals(trained, evaluate(model, conf.toString()), 1e-9);

		// Reloaded from the file main wrote, to find the local weights it points to.
		Model loaded = new Model(new Configuration(model));
		assertEquals(model + ".global", loaded.getConfiguration().getString("globalWeights"));
		LinearLocalWeightProvider provider = (LinearLocalWeightProvider) loaded.getLocalWeightProvider();
		// Writes all-zero local weights over the trained ones, so every evaluation of the trained
		// model has to come before this line.
		provider.getFeatureMap().saveToBinary(new DenseVector(provider.getFeatureMap().size()), model + ".local");
		double untrained = evaluate(model, "examples/evaluator.conf");

		assertTrue(trained + " after, " + untrained + " before", trained > untrained);

		// A cache file that cannot be read stops training from the burn-in model: no model is saved.
		File retrained = new File(folder.getRoot(), "retrained.model");
		try {
			OnlineLearner.main(new String[] { "-model=examples/model.conf", "-conf=examples/trainer.conf", "-cached",
					"-fva=" + new File(folder.getRoot(), "missing"), "-burnInModel=" + model, "examples/dutch.conll",
					retrained.getPath() });
			// fail() throws AssertionError, an Error, so the catch below does not swallow it.
			fail();
		} catch (RuntimeException expected) {
		}
		assertFalse(retrained.exists());
	}

	/**
	 * With one averaged step, one pass after burn-in over one sentence, averaging changes nothing;
	 * nor does it with no pass after burn-in.
	 */
	@Test
	public void averagingOverOneOrNoStepKeepsTheLastWeights() throws Exception {
		// passes is 0 and then 1: no pass after burn-in, then one.
		for (int passes = 0; passes < 2; passes++)
			assertArrayEquals(train(passes, false), train(passes, true), 1e-9);
	}

	/** Trains on the first sentence with the given number of passes after burn-in. */
	private double[] train(int passes, boolean averaging) throws Exception {
		OnlineLearner learner = new OnlineLearner();
		learner.setConfiguration(new Configuration("examples/trainer.conf"));
		// E.g. passes 1 runs one iteration past burn-in.
		learner.setMaxIterations(learner.getBurnIn() + passes);
		learner.setTo(1);
		learner.setAveraging(averaging);
		learner.setFvaFile(new File(folder.getRoot(), "fva").getPath());
		Model model = learner.train("examples/dutch.conll", new Model(new Configuration("examples/model.conf")));
		return ((LinearLocalWeightProvider) model.getLocalWeightProvider()).getWeights().getData();
	}

	/**
	 * Runs Evaluator.main and returns the average labelled accuracy it prints last, after checking
	 * that it equals the accuracy of the written parses against the gold ones, one for one.
	 */
	private double evaluate(String model, String conf) throws Exception {
		String parsed = new File(folder.getRoot(), "parsed.conll").getPath();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// All Evaluator output goes to the buffer; finally puts the real stream back even if main
		// throws.
		System.setOut(new PrintStream(printed));
		try {
			Evaluator.main(new String[] { "-conf=" + conf, model, "examples/dutch.conll", parsed });
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		// The last printed line split on whitespace: field 0 holds the sentence count less one,
		// field 3 the accuracy in percent, e.g. 0.9 printed as 90.
		String[] last = lines[lines.length - 1].trim().split("\\s+");

		Iterator gold = new CoNLLParseIterator().loadData("examples/dutch.conll");
		Iterator guess = new CoNLLParseIterator().loadData(parsed);
		double sum = 0;
		int count = 0;
		while (gold.hasNext()) {
			// true asks for the labelled accuracy, the one Evaluator prints.
			sum += ((Parse) guess.next()).accuracy((Parse) gold.next(), true);
			count++;
		}
		// The written file must hold no more parses than the gold file.
		assertFalse(guess.hasNext());
		assertEquals(count - 1, Integer.parseInt(last[0]));
		assertEquals(100 * sum / count, Double.parseDouble(last[3]), 0.001);
		return sum / count;
	}
}
