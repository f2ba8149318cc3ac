/*
 * Reads examples/dutch.conll through the sentence and parse loaders, the limited iterators, the
 * crossing counter and the domain adaptor. Each test checks these against facts of that file: ten
 * sentences, three crossing patterns, and one link cluster for each possible head of each word.
 * The tests share only the file path, and each one opens the file itself.
 */
package i2.dependencyparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import i2.ILPProblem;
import i2.util.Configuration;

import org.junit.Test;

/** Runs on examples/dutch.conll. */
public class ExampleFileTest {
	private static final String EXAMPLE = "examples/dutch.conll";

	@Test
	public void sentencesHoldTheTokensOfTheParsesReadInStep() throws Exception {
		// Two readers on one file let Sentence and Parse each take one sentence per call, so the
		// loop keeps them on the same sentence.
		BufferedReader x = new BufferedReader(new FileReader(EXAMPLE));
		BufferedReader y = new BufferedReader(new FileReader(EXAMPLE));
		int count = 0;
		// The loaders fill the object they are given; a new pair is made for every sentence at the
		// end of each round.
		Sentence sentence = new Sentence();
		Parse parse = new Parse();
		while (Sentence.loadCoNLLSentence(x, sentence)) {
			assertTrue(Parse.loadFromCoNLL(y, parse));
			// The parse's tokens are compared as a set, so the sentence's token list is copied
			// into a HashSet first.
			assertEquals(parse.getTokens(), new HashSet<Token>(sentence.getTokens()));
			Token token = sentence.getToken(sentence.length() - 1);
			assertEquals(parse.getToken(token.getPosition()).getFeature("feats"), token.getFeature("feats"));
			// Token 0 is the root the loader adds, tagged R_POS in its "p" feature.
			assertEquals("R_POS", sentence.getToken(0).getFeature("p"));
			sentence = new Sentence();
			parse = new Parse();
			count++;
		}
		// Once the sentences run out, the parse reader must find nothing more either, so both
		// readers end together.
		assertFalse(Parse.loadFromCoNLL(y, parse));
		assertEquals(10, count);
	}

	@Test
	public void crossingCounterCountsTheExamplesCrossingPairs() throws Exception {
		File out = File.createTempFile("dutch", ".cross");
		out.deleteOnExit();
		NoCrossings.generateCrossingsFile(EXAMPLE, out.getPath());
		// The lines are compared as sets, so their order in the file does not matter, but the
		// spacing inside each line must match exactly.
		assertEquals(new HashSet<String>(Arrays.asList(" obj1 true mod false    1",
				"obj1 true ROOT false    1", "punct false obj1 true    1")),
				new HashSet<String>(Files.readAllLines(out.toPath())));
	}

	private static int count(Iterator iterator) {
		int count = 0;
		// next() in the loop update consumes each element once while count tallies it.
		for (; iterator.hasNext(); iterator.next()) count++;
		return count;
	}

	@Test
	public void iteratorsReturnAsManySentencesAsTheLimit() throws Exception {
		// The limit works whether it comes from the constructor or from the "sentences" key; in
		// both cases 2 of the 10 sentences come back.
		assertEquals(2, count(new CoNLLParseIterator(2, new FileInputStream(EXAMPLE))));
		CoNLLSentenceIterator sentences = new CoNLLSentenceIterator();
		Configuration configuration = new Configuration();
		configuration.setInt("sentences", 2);
		sentences.setConfiguration(configuration);
		assertEquals(2, count(sentences.loadData(EXAMPLE)));
	}

	/** The default candidates (every label for every link) are filed under one link cluster each. */
	@Test
	public void everyLinkOfTheProblemHasItsCluster() throws Exception {
		Sentence x = (Sentence) new CoNLLSentenceIterator().loadData(EXAMPLE).next();
		DepParserDomainAdaptor adaptor = new DepParserDomainAdaptor();
		adaptor.collect(x, new CoNLLParseIterator().loadData(EXAMPLE).next());
		ILPProblem problem = adaptor.getILPProblem(x);
		int links = 0;
		for (ILPProblem.PredicateCluster cluster : problem.getQueryPredicateClusters())
			if (cluster.getType().equals(DepParserDomainAdaptor.LINK)) links++;
		// A sentence of length n holds the root plus n-1 words, and each word may take the root or
		// any of the other words as head: n-1 choices for n-1 words. For example, a root plus 3
		// words gives 9 link clusters.
		assertEquals((x.length() - 1) * (x.length() - 1), links);
	}
}
