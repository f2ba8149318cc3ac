package i2.dependencyparser;

import java.io.Serializable;

/**
 * An ordered pair of tokens, v1 the head and v2 the modifier.
 */
public class TokenPair implements Serializable {
	private Token from;
	private Token to;

	public TokenPair(Token from, Token to) {
		this.from = from;
		this.to = to;
	}

	public Token v1() {
		return from;
	}

	public Token v2() {
		return to;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TokenPair)) return false;
		TokenPair pair = (TokenPair) o;
		// Order counts: (a, b) and (b, a) differ, since head and modifier are different roles.
		return from.equals(pair.from) && to.equals(pair.to);
	}

	public int hashCode() {
		return 29 * from.hashCode() + to.hashCode();
	}
}
