package i2.dependencyparser;

import static org.junit.Assert.assertEquals;

import i2.LinearLocalWeightProvider;
import i2.LocalFeatureExtractorCollection;
import i2.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LearnersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The unconfigured LP_Solve of both trainers writes its debug file to the working directory. */
	@After
	public void removeDebugFile() {
		// delete returns false when there is no file; that result is ignored.
		new File("debug.lp").delete();
	}

	@Test
	public void learnerWritesAModelThatReadsBack() throws Exception {
		String model = new File(folder.getRoot(), "learner.model").getPath();
		// Positional arguments: training data, feature file, output model.
		Learner.main(new String[] { "-learnIter=1", "examples/dutch.conll", "config/example.feats", model });
		assertReadsBack(model);
	}

	/** Learner2's CoNLL file reaches OnlineLearner, which reads it again on every pass. */
	@Test
	public void learner2WritesAModelThatReadsBack() throws Exception {
		String model = new File(folder.getRoot(), "learner2.model").getPath();
		Learner2.main(new String[] { "-learnIter=2", "-burnIn=1", "examples/dutch.conll", model });
		assertReadsBack(model);
	}

	/** The model reads back with one weight per local feature. */
	private static void assertReadsBack(String file) throws Exception {
		// The model file holds one serialized Model, read as the first object.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		LinearLocalWeightProvider provider = (LinearLocalWeightProvider) ((Model) in.readObject()).getLocalWeightProvider();
		in.close();
		LocalFeatureExtractorCollection extractor = (LocalFeatureExtractorCollection) provider.getExtractor();
		// A mismatch means the weights and the feature map were saved out of step.
		assertEquals(extractor.getFeatureIndexMap().size(), provider.getWeights().size());
	}
}
