package i2.dependencyparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A word of a sentence with its features (w, lemma, cp, p, feats). Tokens are equal when name and
 * position are, since gold and guess parses come from separate files.
 */
public class Token implements Serializable {
	/** The position of tokens made without one; no real token has it. */
	private static final int NO_POSITION = -1;

	private String name;
	private int position;
	private HashMap<String, String> features = new HashMap<String, String>();

	public Token(String name) {
		this(name, NO_POSITION);
	}

	public Token(String name, int position) {
		this.name = name;
		this.position = position;
	}

	public void addFeature(String key, String value) {
		features.put(key, value);
	}

	/**
	 * null when the token has no such feature.
	 */
	public String getFeature(String key) {
		return features.get(key);
	}

	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Token)) return false;
		Token token = (Token) o;
		// Both fields must match; a token made without a position equals only other tokens without
		// one that have the same name.
		return position == token.position && name.equals(token.name);
	}

	public int hashCode() {
		// This uses the same two fields as equals. For example, name hash h at position 3 gives
		// 29h + 3.
		return 29 * name.hashCode() + position;
	}
}
