package i2.dependencyparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * The tokens of a sentence without its edges; token 0 is the artificial root.
 */
public class Sentence implements Serializable {
	private Vector<Token> tokens = new Vector<Token>();

	/**
	 * Reads one CoNLL-X sentence, up to a blank line or end of input, making the same tokens as
	 * Parse.loadFromCoNLL. Returns false at end of input.
	 */
	public static boolean loadCoNLLSentence(BufferedReader conllReader, Sentence result) {
		try {
			String conllLine = conllReader.readLine();
			// At end of input result is left untouched and no root is added.
			if (conllLine == null) return false;

			// The root is added first, so a token's position equals its index; its features are
			// fixed placeholder values.
			Token root = new Token("root", 0);
			root.addFeature("w", "R_WORD");
			root.addFeature("p", "R_POS");
			root.addFeature("cp", "R_CPOS");
			root.addFeature("lemma", "R_LEMMA");
			root.addFeature("feats", "R_FEATS");
			result.tokens.add(root);

			// A line of only whitespace ends the sentence, as a blank line does.
			while (conllLine != null && !conllLine.trim().equals("")) {
				// Columns 1 to 5 are form, lemma, coarse POS, POS and feats; a line with fewer
				// than six columns throws.
				String[] split = conllLine.split("[\t ]+");
				Token token = new Token(split[1], result.tokens.size());
				token.addFeature("w", split[1]);
				token.addFeature("lemma", split[2]);
				token.addFeature("p", split[4]);
				token.addFeature("cp", split[3]);
				token.addFeature("feats", split[5]);
				result.tokens.add(token);
				conllLine = conllReader.readLine();
			}
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The number of tokens, the root included.
	 */
	public int length() {
		return tokens.size();
	}

	public Token getToken(int i) {
		return tokens.get(i);
	}

	public List<Token> getTokens() {
		return tokens;
	}
}
