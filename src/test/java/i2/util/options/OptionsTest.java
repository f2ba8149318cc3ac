/*
 * Tests Options, the command-line parser. Each Options takes a fixed number of data arguments, and
 * options are declared with a separator and a multiplicity. check() then reports whether the
 * arguments fit those declarations. The evaluator helper declares the same options Evaluator.main
 * does, so the first two tests check that command's rules.
 */
package i2.util.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

	/** The options Evaluator.main declares. */
	private Options evaluator(String... args) {
		// The 3 is the number of data arguments: model, input and output.
		Options options = new Options(args, 3);
		options.getSet().addOption("conf", Options.Separator.EQUALS, Options.Multiplicity.ONCE);
		options.getSet().addOption("from", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("i", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		return options;
	}

	@Test
	public void acceptsValuesAndDataInOrder() {
		// Options and data may be mixed; data keep their order, so index 1 is the second data
		// argument, in.conll.
		Options options = evaluator("-conf=eval.conf", "model", "-i=3", "in.conll", "out.conll");
		assertTrue(options.check());
		assertEquals("eval.conf", options.getSet().getOption("conf").getResultValue(0));
		assertEquals("3", options.getSet().getOption("i").getResultValue(0));
		assertFalse(options.getSet().isSet("from"));
		assertEquals("in.conll", options.getSet().getData().get(1));
	}

	@Test
	public void rejectsUnknownOptionsBrokenMultiplicityAndWrongDataCount() {
		// In turn: an undeclared -x; conf missing though required ONCE; i given twice though
		// ZERO_OR_ONE; only two data arguments where three are needed.
		assertFalse(evaluator("-conf=c", "-x=1", "a", "b", "c").check());
		assertFalse(evaluator("a", "b", "c").check());
		assertFalse(evaluator("-conf=c", "-i=1", "-i=2", "a", "b", "c").check());
		assertFalse(evaluator("-conf=c", "a", "b").check());
	}

	@Test
	public void flagsAreWrittenWithoutValueAndMayRepeatWhenZeroOrMore() {
		// Flags are declared without a separator; -fva may repeat, and its values keep their
		// order, so f2 is at index 1.
		Options options = new Options(new String[] {"-cached", "-fva=f1", "-fva=f2", "-cached", "train", "out"}, 2);
		options.getSet().addOption("fva", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("cached", Options.Multiplicity.ZERO_OR_MORE);
		assertTrue(options.check());
		assertTrue(options.getSet().isSet("cached"));
		assertEquals("f2", options.getSet().getOption("fva").getResultValue(1));

		// A flag given a value fails check.
		Options noAverage = new Options(new String[] {"-noAverage=yes", "a", "b"}, 2);
		noAverage.getSet().addOption("noAverage", Options.Multiplicity.ZERO_OR_ONE);
		assertFalse(noAverage.check());
	}
}
