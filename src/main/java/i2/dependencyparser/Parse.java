/*
 * Holds a directed graph of Token vertices joined by scored, labelled Edge arcs, serving both as a
 * dependency parse and as a scored candidate graph. addEdge keeps every index in step: the edge
 * set, per-token incoming and outgoing lists in descending score order, per-token neighbour sets,
 * a (from, to) pair map keyed by label, and the position-to-token map filled by addToken. assign
 * copies these indexes wholesale. Readers use the indexes for greedy head choice, cycle search and
 * scoring against a gold parse. Graphs are built from CoNLL columns, from a one-line-per-token
 * text form or at random, and are written back as text.
 */
package i2.dependencyparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class Parse implements Serializable {
	/** All the edges in the parse. */
	private HashSet<Edge> edges = new HashSet<Edge>();

	/** All the tokens in the parse. */
	private HashSet<Token> tokens = new HashSet<Token>();

	/** Edge indexing information. */
	private HashMap<Token, List<Edge>> outgoing = new HashMap<Token, List<Edge>>();
	/**
	 * Both lists are re-sorted on each addEdge, so index 0 holds the highest-scoring edge;
	 * greedySpanningGraph and matches read that first element.
	 */
	private HashMap<Token, List<Edge>> incoming = new HashMap<Token, List<Edge>>();

	/** Vertex indexing information, based on position. */
	private HashMap<Integer, Token> index2Vertex = new HashMap<Integer, Token>();

	/** Which vertex pairs has edges and in which direction. Keyed by (from, to) information. */
	private HashMap<TokenPair, HashMap<String, Edge>> vertices2Edges = new HashMap<TokenPair, HashMap<String, Edge>>();
	/**
	 * Neighbour sets hold each adjacent token once, however many labelled edges join the pair,
	 * whereas the edge lists hold one entry per edge.
	 */
	private HashMap<Token, Set<Token>> outgoingVertices = new HashMap<Token, Set<Token>>();
	private HashMap<Token, Set<Token>> incomingVertices = new HashMap<Token, Set<Token>>();

	public Parse() {}

	/**
	 * Create a graph with one token in it initially. 
	 */
	public Parse(Token token) {
		this();
		addToken(token);
	}

	/**
	 * Create a graph from a textual representation.
	 */
	public Parse(String textToLoadFrom) {
		this();
		loadFromString(textToLoadFrom);
	}

	public static final Token CONTRACTED = new Token("-contracted-");

	/**
	 * Create a random graph with fixed out-arity
	 */
	public static Parse createRandomGraph(int size, int arity, long seed) {
		Vector<Token> vertices = new Vector<Token>(size);
		Random random = new Random(seed);
		Parse result = new Parse();
		int maxScore = 50;

		// Generate vertices
		for (int i = 0; i < size; i++) {
			Token token = new Token("v" + i, i);
			vertices.add(token);
			result.addToken(token);
		}

		// Connect vertices
		for (int i = 0; i < size; i++) {
			Token v_i = vertices.get(i);
			Vector<Token> remaining = new Vector<Token>(vertices);
			// Each vertex draws arity distinct targets, without replacement, from a fresh copy of
			// all vertices including itself, so self-loops can occur. If arity exceeds size the
			// pool empties and nextInt(0) throws IllegalArgumentException. Scores are whole
			// numbers from 0 to 49, and the same seed gives the same graph.
			for (int j = 0; j < arity; j++) {
				int k = random.nextInt(remaining.size());
				Token v_k = remaining.get(k);
				double score = random.nextInt(maxScore);
				result.addEdge(v_i, v_k, score);
				remaining.remove(k);
			}
		}

		return result;
	}

	/**
	 * Create a random graph in which the first loopyGroupSize nodes point to
	 * each other with out-arity "loopyArity", and the following nodes, up to
	 * the last leafGroupSize ones, have out-arity "otherArity".
	 * @param size	Nodes in the graph.
	 * @param loopyArity Out-arity of nodes in the first loopy group.
	 * @param otherArity Out-arity of nodes in the second group.
	 */
	public static Parse createRandomPartiallyOrderedGraph(int size, int loopyArity, int otherArity, long seed, int loopyGroupSize, int leafGroupSize) {
		Vector<Token> vertices = new Vector<Token>(size);
		Random random = new Random(seed);
		Parse result = new Parse();
		int maxScore = 50;

		// Generate vertices
		for (int i = 0; i < size; i++) {
			Token token = new Token("v" + i, i);
			vertices.add(token);
			result.addToken(token);
		}

		// Connect them loopy-style
		for (int i = 0; i < loopyGroupSize; i++) {
			Token v_i = vertices.get(i);
			Vector<Token> remaining = new Vector<Token>(vertices);
			for (int j = 0; j < loopyArity; j++) {
				int k = random.nextInt(remaining.size());
				Token v_k = remaining.get(k);
				double score = random.nextInt(maxScore);
				result.addEdge(v_i, v_k, score);
				remaining.remove(k);
			}
		}
		
		// Connect the last ones point to the first one
		for (int i = loopyGroupSize; i < size - leafGroupSize; i++) {
			Token v_i = vertices.get(i);
			Vector<Token> remaining = new Vector<Token>(vertices.subList(size - leafGroupSize, size));
			for (int j = 0; j < otherArity && remaining.size() > 0; j++) {
				int k = random.nextInt(remaining.size());
				Token v_k = remaining.get(k);
				double score = random.nextInt(maxScore);
				result.addEdge(v_i, v_k, score);
				remaining.remove(k);
			}
		}
		
		return result;
	}

	/**
	 * Returns a new graph with the indicated vertices and
	 * all the edges between them.
	 */
	public Parse getSpanningSubgraph(Set<Token> nodes) {
		// Tokens enter the result only as edge endpoints, so a requested node with no edge to
		// another requested node is absent from the subgraph.
		Parse result = new Parse();
		for (Edge edge : getEdges()) {
			if (nodes.contains(edge.getTo()) &&
					nodes.contains(edge.getFrom()))
				result.addEdge(edge);
		}
		return result;
	}

	/**
	 * Add a token (vertex) to a graph.
	 */
	public void addToken(Token token) {
		tokens.add(token);
		// Position is the lookup key, so a later token with the same position takes over getToken
		// while the earlier one stays in the token set.
		index2Vertex.put(new Integer(token.getPosition()), token);
	}

	public Token getToken(int position) {
		return index2Vertex.get(new Integer(position));
	}

	public boolean isTree() {
		// A graph counts as a tree when it has one edge fewer than tokens and no directed cycle.
		// findAllCycles enumerates every elementary circuit, so the check costs as much as the
		// circuits present.
		return edges.size() == tokens.size() - 1 && findAllCycles().size() == 0;
	}
	
	public Edge addEdge(Token from, Token to, double score) {
		Edge edge = new Edge(from, to, score);
		addEdge(edge);
		return edge;
	}

	/**
	 * Add an edge to the graph.
	 */
	public void addEdge(Edge edge) {
		// Endpoints are registered first, so an edge can be added before its tokens.
		addToken(edge.getFrom());
		addToken(edge.getTo());
		edges.add(edge);

		List<Edge> result = outgoing.get(edge.getFrom());
		if (result == null) {
			result = new LinkedList<Edge>();
			outgoing.put(edge.getFrom(), result);
		}
		result.add(edge);
		// Collections.sort is stable, so edges of equal score keep the order they were added in.
		Collections.sort(result, new ScoreComparator());

		result = incoming.get(edge.getTo());
		if (result == null) {
			result = new LinkedList<Edge>();
			incoming.put(edge.getTo(), result);
		}
		result.add(edge);
		Collections.sort(result, new ScoreComparator());

		Set<Token> ov = this.outgoingVertices.get(edge.getFrom());
		if (ov == null) {
			ov = new HashSet<Token>();
			this.outgoingVertices.put(edge.getFrom(), ov);
		}
		ov.add(edge.getTo());

		Set<Token> iv = this.incomingVertices.get(edge.getTo());
		if (iv == null) {
			iv = new HashSet<Token>();
			this.incomingVertices.put(edge.getTo(), iv);
		}
		iv.add(edge.getFrom());

		TokenPair pair = new TokenPair(edge.getFrom(), edge.getTo());
		HashMap<String, Edge> edges4pair = vertices2Edges.get(pair);
		// Keyed by label, so a second edge with the same endpoints and label replaces the first in
		// this map while the lists above still gain an entry.
		if (edges4pair == null) edges4pair = new HashMap<String, Edge>();
		edges4pair.put(edge.getLabel(), edge);
		vertices2Edges.put(pair, edges4pair);
	}

	public Edge getEdge(Token from, Token to) {
		HashMap<String, Edge> edges4pair = vertices2Edges.get(new TokenPair(from, to));
		// When the pair has several labels, which edge comes back depends on HashMap iteration
		// order, not on score.
		return edges4pair == null ? null : edges4pair.values().iterator().next();
	}

	public Map<String, Edge> getEdges(Token from, Token to) {
		HashMap<String, Edge> edges4pair = vertices2Edges.get(new TokenPair(from, to));
		// Returns null rather than an empty map when the pair has no edge; getEdge(from, to,
		// label) relies on that.
		return edges4pair != null ? Collections.unmodifiableMap(edges4pair) : null;
	}

	/**
	 * If an edge with the given label exists between the two vertices, return it. Otherwise
	 * return null.
	 */
	public Edge getEdge(Token from, Token to, String label) {
		Map<String, Edge> edges4pair = getEdges(from, to);
		return edges4pair == null ? null : edges4pair.get(label);
	}

	public Set<TokenPair> getTokenPairsWithEdges() {
		return vertices2Edges.keySet();
	}

	/**
	 * Get the set of outgoing edges for a token, sorted according to their weight.
	 */
	public List<Edge> getOutgoingEdges(Token token) {
		List<Edge> result = outgoing.get(token);
		// The wrapped list is the live index, so later addEdge calls show through the returned
		// view; a token without outgoing edges gets a fresh empty list.
		if (result != null) return Collections.unmodifiableList(result);
		return Collections.unmodifiableList(new LinkedList<Edge>());
	}

	/**
	 * Get the set of incoming edges for a node.
	 */
	public List<Edge> getIncomingEdges(Token token) {
		List<Edge> result = incoming.get(token);
		if (result != null) return Collections.unmodifiableList(result);
		return Collections.unmodifiableList(new LinkedList<Edge>());
	}

	public Set<Token> getTokens() {
		return Collections.unmodifiableSet(tokens);
	}

	public Set<Edge> getEdges() {
		return Collections.unmodifiableSet(edges);
	}

	public Parse findACycle() {
		HashSet<Edge> visited = new HashSet<Edge>();
		Iterator<Edge> i = getEdges().iterator();
		Parse result = null;
		// visited is shared across start edges, so an edge already walked from an earlier start is
		// not used as a new start; the loop stops at the first cycle found.
		while (i.hasNext() && result == null) {
			Edge edge = i.next();
			if (!visited.contains(edge))
				result = findACycle(edge, new Parse(), visited);
		}

		return result;
	}

	/**
	 * Depth-first walk that copies the path for each branch. The returned graph ends with the edge
	 * that closes the cycle but can also hold the lead-in path: edges a->b, b->c and c->b, walked
	 * from a->b, give a graph with all three. Each step adds a token new to the path, so depth is
	 * bounded by the token count.
	 */
	private Parse findACycle(Edge edge, Parse parse, HashSet<Edge> visited) {
		visited.add(edge);
		if (parse.contains(edge.getTo())) {
			parse.addEdge(edge);
			return parse;
		}
		else {
			parse.addEdge(edge);
			Iterator<Edge> i = getOutgoingEdges(edge.getTo()).iterator();

			while (i.hasNext()) {
				Edge e = i.next();
				Parse result = findACycle(e, parse.copy(), visited);
				if (result != null) return result;
			}

			return null;
		}
	}

	/**
	 * Adds to circuits every elementary circuit that extends path from last
	 * back to first, passing only through tokens positioned after first.
	 */
	private void addElementaryCircuits(Parse path, Token first, Token last, Collection<Parse> circuits) {
		for (Edge edge : getOutgoingEdges(last)) {
			Token to = edge.getTo();
			// An edge back to first closes a circuit; a self-loop on first becomes a one-edge
			// circuit.
			if (first.equals(to)) {
				Parse newPath = path.copy();
				newPath.addEdge(edge);
				circuits.add(newPath);
			}
			else {
				// Allowing only tokens positioned above first means each circuit is found only
				// from its lowest-positioned token. For 0->1, 1->2 and 2->0, the search from 0
				// finds the circuit, while from 1 the step 2->0 is rejected because 0 is not above
				// 1. The contains check keeps circuits elementary.
				if (to.getPosition() > first.getPosition() &&
						!path.contains(to))
				{
					Parse newPath = path.copy();
					newPath.addEdge(edge);
					addElementaryCircuits(newPath, first, to, circuits);
				}
			}
		}
	}

	/**
	 * Find all the cycles in the current graph.
	 */
	public Collection<Parse> findAllCycles() {
		LinkedList<Parse> result = new LinkedList<Parse>();
		for (Token token : getTokens()) {
			Parse path = new Parse(token);
			addElementaryCircuits(path, token, token, result);
		}
		return result;
	}

	private void removeVertex(Token token) {
		tokens.remove(token);
	}

	/**
	 * Merges g into this graph instead of replacing it. Adjacency lists, neighbour sets and the
	 * label maps of token pairs are copied, so adding edges here does not grow g's lists.
	 */
	public void assign(Parse g) {
		// Token and Edge objects are shared with g, not duplicated; only the index containers are
		// copied.
		this.edges.addAll(g.edges);
		this.tokens.addAll(g.tokens);

		Token v;
		for (Iterator i = g.incoming.keySet().iterator(); i.hasNext(); ) {
			v = (Token) i.next();
			incoming.put(v, new LinkedList<Edge>(g.incoming.get(v)));
		}

		for (Iterator i = g.outgoing.keySet().iterator(); i.hasNext(); ) {
			v = (Token) i.next();
			outgoing.put(v, new LinkedList<Edge>(g.outgoing.get(v)));
		}

		for (Iterator i = g.incomingVertices.keySet().iterator(); i.hasNext(); ) {
			v = (Token) i.next();
			incomingVertices.put(v, new HashSet<Token>(g.incomingVertices.get(v)));
		}

		for (Iterator i = g.outgoingVertices.keySet().iterator(); i.hasNext(); ) {
			v = (Token) i.next();
			outgoingVertices.put(v, new HashSet<Token>(g.outgoingVertices.get(v)));
		}

		for (TokenPair pair : g.vertices2Edges.keySet())
			vertices2Edges.put(pair, new HashMap<String, Edge>(g.vertices2Edges.get(pair)));
		this.index2Vertex.putAll(g.index2Vertex);
	}

	/**
	 * copy relies on the new graph being empty, so assign's put calls give it exact copies of each
	 * index.
	 */
	public Parse copy() {
		Parse g = new Parse();
		g.assign(this);
		return g;
	}

	public boolean contains(Token token) {
		return this.tokens.contains(token);
	}

	/**
	 * Create a graph from the current one, where every node has a link to its
	 * greedly assigned parent. 
	 */
	public Parse greedySpanningGraph() {
		Iterator<Token> i = tokens.iterator();
		Parse result = new Parse();
		while (i.hasNext()) {
			Token token = i.next();
			// Takes each token's highest-scoring incoming edge, with ties going to the earliest
			// added; tokens without incoming edges, such as a root, choose nothing. The result can
			// contain cycles, and a token appears in it only as an endpoint of a chosen edge.
			Edge bestIncomingEdge = getBestIncomingEdge(token);
			if (bestIncomingEdge != null) result.addEdge(bestIncomingEdge);
		}

		return result;
	}

	public Edge getBestIncomingEdge(Token token) {
		// The cast holds because addEdge and assign create every incoming list as a LinkedList.
		LinkedList<Edge> result = (LinkedList<Edge>) incoming.get(token);
		return result != null && result.size() > 0 ? result.getFirst() : null;
	}

	public double getScoreSum() {
		Iterator<Edge> i = getEdges().iterator();
		double sum = 0;
		while (i.hasNext()) {
			Edge edge = i.next();
			sum += edge.getScore();
		}

		return sum;
	}

	/**
	 * Returns a graph with the tokens that are not in the given parse and
	 * the edges between them.
	 */
	public Parse without(Parse parse) {
		Parse result = new Parse();

		Iterator<Token> v = getTokens().iterator();
		while (v.hasNext()) {
			Token token = v.next();
			if (!parse.contains(token))
				result.addToken(token);
		}

		Iterator<Edge> e = getEdges().iterator();
		while (e.hasNext()) {
			Edge edge = e.next();
			// Only edges with both ends among the kept tokens survive; result.tokens was filled
			// with exactly those tokens just above.
			if (result.tokens.contains(edge.getTo()) &&
					result.tokens.contains(edge.getFrom()))
				result.addEdge(edge);
		}

		return result;
	}

	public int getVertexCount() {
		return this.tokens.size();
	}

	public int size() {
		return this.tokens.size();
	}

	public void addVertices(Set<Token> vertices) {
		for (Token token : vertices) {
			addToken(token);
		}
	}

	/**
	 * Adds an edge with the given label and score from the root to every other
	 * token that does not have one yet.
	 */
	public void connectRootToAll(String label, double score) {
		// The root is whatever token sits at position 0. The label check means a second call adds
		// no second root edge with the same label.
		Token root = getToken(0);
		for (Token v : getTokens()) {
			if (v.getPosition() != 0 && getEdge(root, v, label) == null) {
				addEdge(new Edge(root, v, score, label));
			}
		}
	}

	public String toCoNLLString(boolean withScores) {
		StringBuffer buffer = new StringBuffer();
		Vector sorted = new Vector();
		sorted.addAll(tokens);
		Collections.sort(sorted, new Comparator()
		{
			public int compare(Object o1, Object o2) {
				return ((Token) o1).getPosition() - ((Token) o2).getPosition();
			}
		});

		// Print all the tokens

		HashMap indices = new HashMap();
		// Head columns use a token's rank in position order, which equals its position only when
		// positions run 0, 1, 2 and on without gaps; the ID column uses the position itself.
		for (int i = 0; i < sorted.size(); i++)
			indices.put(sorted.get(i), new Integer(i));

		for (Iterator i = sorted.iterator(); i.hasNext(); ) {
			Token token = (Token) i.next();
			// Position 0 is the root and gets no row.
			if (token.getPosition() > 0) {
				buffer.append(token.getPosition() + "\t" +
						token.getFeature("w") + "\t" +
						token.getFeature("lemma") + "\t" +
						token.getFeature("cp") + "\t" +
						token.getFeature("p") + "\t" +
						token.getFeature("feats"));
				for (Iterator<Edge> e = getIncomingEdges(token).iterator(); e.hasNext(); ) {
					Edge edge = e.next();
					// Each incoming edge appends head and label twice, filling the HEAD, DEPREL,
					// PHEAD and PDEPREL columns, in descending score order.
					buffer.append("\t" + indices.get(edge.getFrom()) + "\t" + edge.getLabel() +
							"\t" + indices.get(edge.getFrom()) + "\t" + edge.getLabel() + (withScores ? "\t" + edge.getScore() : ""));
				}
				buffer.append("\n");
			}
		}

		return buffer.toString();
	}

	public Set<Token> getIncomingTokens(Token token) {
		Set<Token> vertices = incomingVertices.get(token);
		// A token with no incoming neighbours gets a fresh empty set; any other token gets a
		// read-only view of the live index.
		return vertices == null ? new HashSet<Token>() : Collections.unmodifiableSet(vertices);
	}

	public Set<Token> getOutgoingVertices(Token token) {
		Set<Token> vertices = outgoingVertices.get(token);
		return vertices == null ? new HashSet<Token>() : Collections.unmodifiableSet(vertices);
	}

	/**
	 * Orders edges by descending score.
	 */
	private static class ScoreComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Arguments are swapped to give descending order: scores 0.2 and 0.9 sort as 0.9
			// first.
			return Double.compare(((Edge) o2).getScore(), ((Edge) o1).getScore());
		}
	}

	/**
	 * Equality and hashCode use only the edge and token sets; the indexes are ignored.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Parse)) return false;

		final Parse parse = (Parse) o;

		if (!edges.equals(parse.edges)) return false;
		if (!tokens.equals(parse.tokens)) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = edges.hashCode();
		result = 29 * result + tokens.hashCode();
		return result;
	}

	public void join(Parse parse) {
		Iterator<Token> v = parse.getTokens().iterator();
		while (v.hasNext()) {
			Token token = v.next();
			// Tokens are added separately so that isolated tokens of parse are kept; addEdge then
			// updates every index here.
			addToken(token);
		}

		Iterator<Edge> e = parse.getEdges().iterator();
		while (e.hasNext()) {
			Edge edge = e.next();
			addEdge(edge);
		}
	}

	public String toString() {
		return saveAsString();
	}

	/**
	 * Reads one sentence, up to a blank line or end of input, into resultConll. A synthetic root
	 * sits at position 0, and each row's token takes its row number from 1. Returns false if the
	 * reader is already at end of input or an IOException occurs; a blank first line gives true
	 * with only the root.
	 */
	public static boolean loadFromCoNLL(BufferedReader conllReader, Parse resultConll) {
		try {
			String conllLine = conllReader.readLine();
			if (conllLine == null) return false;

			Token root = new Token("root", 0);

			root.addFeature("w", "R_WORD");
			root.addFeature("p", "R_POS");
			root.addFeature("cp", "R_CPOS");
			root.addFeature("lemma", "R_LEMMA");
			root.addFeature("feats", "R_FEATS");

			resultConll.addToken(root);
			int lineCount = 0;
			Vector<String[]> splits = new Vector<String[]>();

			// Read in the tokens
			while (conllLine != null && !conllLine.trim().equals("")) {
				// Columns split on runs of tabs or spaces: 1 form, 2 lemma, 3 coarse tag, 4 tag, 5
				// features, 6 head, 7 relation.
				String[] split = conllLine.split("[\t ]+");
				splits.add(split);
				String form = split[1];
				// Parsing the head here makes a non-numeric head throw NumberFormatException
				// before any edge is added; the exception is not caught.
				Integer.parseInt(split[6]);

				Token token = new Token(form, lineCount + 1);
				String pos = split[4];

				token.addFeature("w", form);
				token.addFeature("lemma", split[2]);
				token.addFeature("p", pos);
				token.addFeature("cp", split[3]);
				token.addFeature("feats", split[5]);
				resultConll.addToken(token);

				conllLine = conllReader.readLine();
				lineCount++;
			}

			// Read in the edges
			for (int i = 0; i < splits.size(); i++) {
				String[] split = splits.get(i);
				int head = Integer.parseInt(split[6]);
				String deprel = split[7];

				Token v_to = resultConll.getToken(i + 1);
				Token v_head = resultConll.getToken(head);
				resultConll.addEdge(new Edge(v_head, v_to, 1.0, deprel));
			}

			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Like loadFromCoNLL, but only a "pos" feature is set. The same Token objects go into both
	 * graphs, so the gold parse and the candidate graph share vertices.
	 */
	public static boolean loadFromCoNLLMaxent(BufferedReader conllReader, BufferedReader maxentReader,
			Parse resultConll, Parse resultMaxent, double threshold) {
		try {
			String conllLine = conllReader.readLine();
			if (conllLine == null) return false;

			Token root = new Token("root", 0);
			root.addFeature("pos", "_");

			resultConll.addToken(root);
			resultMaxent.addToken(root);

			int lineCount = 0;
			Vector<String[]> splits = new Vector<String[]>();

			// Read in the tokens
			while (conllLine != null && !conllLine.trim().equals("")) {
				String[] split = conllLine.split("[\t ]+");
				splits.add(split);
				String form = split[1];
				Integer.parseInt(split[6]);

				Token token = new Token(form, lineCount + 1);
				String pos = split[4];

				token.addFeature("pos", pos);
				resultConll.addToken(token);
				resultMaxent.addToken(token);

				conllLine = conllReader.readLine();
				lineCount++;
			}

			// Read in the real edges
			for (int i = 0; i < splits.size(); i++) {
				String[] split = splits.get(i);
				int head = Integer.parseInt(split[6]);
				String deprel = split[7];

				Token v_to = resultConll.getToken(i + 1);
				Token v_head = resultConll.getToken(head);
				resultConll.addEdge(new Edge(v_head, v_to, 1.0, deprel));
			}

			// n includes the root. The maxent reader must supply one line per ordered pair, in
			// this order: dependent i from 1 to n-1, then head j from 0 to n-1 with j != i. For
			// two words that is four lines: (1,0), (1,2), (2,0), (2,1).
			int n = lineCount + 1;
			// Create a full graph with Maxent probabilities

			for (int i = 1; i < n; i++) {
				Token v_i = resultMaxent.getToken(i);
				for (int j = 0; j < n; j++) {
					if (i != j) {
						Token v_j = resultMaxent.getToken(j);

						String maxentLine = maxentReader.readLine();
						String[] split = maxentLine.split("[ \t]+");

						// Each line alternates label and probability, and a trailing unpaired item
						// is ignored. Pairs at or below threshold, or labelled NO_DEP, add no
						// edge.
						for (int k = 0; k < split.length / 2; k++) {
							String label = split[2 * k];
							double prob = Double.parseDouble(split[2 * k + 1]);
							if (prob > threshold && !label.equals("NO_DEP"))
								resultMaxent.addEdge(new Edge(v_j, v_i, prob, label));
						}
					}
				}
			}

			return true;
		}
		catch (IOException e) {
			// Unlike loadFromCoNLL, this method does not print an IOException.
			return false;
		}
	}

	/**
	 * See how many of the links match in the input graph.
	 */
	public int matches(Parse gold, boolean labels) {
		int matches = 0;

		// Tokens are looked up by positions 1 to size-1, so both graphs must number tokens
		// contiguously from a root at 0. Only the highest-scoring incoming edge of each token is
		// compared, and a token with no head in either graph counts as a match.
		for (int i = 1; i < this.tokens.size(); i++) {
			Token vGuess = this.getToken(i);
			Token vGold = gold.getToken(i);

			List<Edge> inGuess = this.getIncomingEdges(vGuess);
			List<Edge> inGold = gold.getIncomingEdges(vGold);

			if (inGuess.size() == 0 && inGold.size() == 0) {
				matches++;
			}
			else if (inGuess.size() > 0 && inGold.size() > 0) {
				Edge edgeGuess = inGuess.get(0);
				Edge edgeGold = inGold.get(0);

				if (!labels) {
					if (edgeGuess.getFrom().getPosition() == edgeGold.getFrom().getPosition())
						matches++;
				}
				else if (edgeGuess.getFrom().getPosition() == edgeGold.getFrom().getPosition() &&
						edgeGuess.getLabel().equals(edgeGold.getLabel())) {
					matches++;
				}
			}
		}

		return matches;
	}

	public double accuracy(Parse gold, boolean labels) {
		// With only a root, the count and the divisor are both zero and the result is NaN.
		return matches(gold, labels) / (double) (tokens.size() - 1);
	}

	/**
	 * Returns the set of edges that are crossing each other.
	 */
	public Set<Edge[]> findAllCrossingEdges() {
		HashSet<Edge[]> result = new HashSet<Edge[]>();
		Vector<Edge> edges = new Vector<Edge>(getEdges());

		// j starting above i tests each unordered pair once. The result set holds arrays, which
		// compare by identity, so entries are never merged.
		for (int i = 0; i < edges.size(); i++)
			for (int j = i + 1; j < edges.size(); j++) {
				Edge e_i = edges.get(i);
				Edge e_j = edges.get(j);

				if (e_i.crosses(e_j)) {
					result.add(new Edge[] { e_i, e_j });
				}
			}

		return result;
	}

	public Set<Edge[]> findAllNonCrossingEdges() {
		HashSet<Edge[]> result = new HashSet<Edge[]>();
		Vector<Edge> edges = new Vector<Edge>(getEdges());

		for (int i = 0; i < edges.size(); i++)
			for (int j = i + 1; j < edges.size(); j++) {
				Edge e_i = edges.get(i);
				Edge e_j = edges.get(j);

				if (!e_i.crosses(e_j)) {
					result.add(new Edge[] { e_i, e_j });
				}
			}

		return result;
	}

	/**
	 * Load the contents of an edge list in text format into the current graph.
	 */
	public void loadFromString(String text) {
		// StringTokenizer skips empty lines, so blank lines add no token. Each line is a token
		// name followed by "from:score" items, and the token's position is its line index from 0.
		// For example, "root", "dog 0:1.5 2:0.3", "cat 1:2.0" puts dog at 1 with edges 0->1 (1.5)
		// and 2->1 (0.3), and cat at 2 with 1->2 (2.0).
		StringTokenizer tokenizer = new StringTokenizer(text, "\n");
		Vector<Token> verticesVector = new Vector<Token>();
		LinkedList edgesList = new LinkedList();

		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken();
			StringTokenizer items = new StringTokenizer(line, "\t ");
			Token token = new Token(items.nextToken(), verticesVector.size());
			verticesVector.add(token);

			addToken(token);
			while (items.hasMoreTokens()) {
				String item = items.nextToken();
				String[] fromAndScore = item.split(":");

				LinkedList edge = new LinkedList();
				edge.add(new Integer(fromAndScore[0]));
				edge.add(new Integer(verticesVector.size() - 1));
				edge.add(new Double(fromAndScore[1]));
				edgesList.add(edge);
			}

		}

		// Edges are held as (from, to, score) triples until every line is read, because a from
		// index can refer to a later line.
		for (Iterator e = edgesList.iterator(); e.hasNext(); ) {
			List list = (List) e.next();
			Token from = verticesVector.get(((Integer) list.get(0)).intValue());
			Token to = verticesVector.get(((Integer) list.get(1)).intValue());
			double score = ((Double) list.get(2)).doubleValue();
			addEdge(from, to, score);
		}
	}

	/**
	 * Load all the graphs in a file.
	 */
	public static List<Parse> loadGraphs(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		LinkedList<Parse> result = new LinkedList<Parse>();

		try {
			String line = reader.readLine();
			// Graphs are separated by a single blank line. Input ends at end of stream, at a
			// second blank line after a graph, or at a blank line at the very start. An
			// IOException is printed and the graphs read so far are returned.
			while (line != null && !line.trim().equals("")) {
				StringBuffer buffer = new StringBuffer();
				while (line != null && !line.trim().equals("")) {
					buffer.append(line + "\n");
					line = reader.readLine();
				}

				Parse parse = new Parse();
				parse.loadFromString(buffer.toString());
				result.add(parse);
				if (line != null) line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * this just goes by positions.
	 */
	public String saveAsString() {
		// Writes the form loadFromString reads: the token name, then "from:score" for each
		// incoming edge in descending score order. Labels and features are dropped, and from is
		// the head's rank in position order, so a reload renumbers tokens 0, 1, 2 and on.
		StringBuffer buffer = new StringBuffer();
		Vector sorted = new Vector();
		sorted.addAll(tokens);
		Collections.sort(sorted, new Comparator()
		{
			public int compare(Object o1, Object o2) {
				return ((Token) o1).getPosition() - ((Token) o2).getPosition();
			}
		});

		HashMap indices = new HashMap();
		for (int i = 0; i < sorted.size(); i++)
			indices.put(sorted.get(i), new Integer(i));

		for (Iterator i = sorted.iterator(); i.hasNext(); ) {
			Token token = (Token) i.next();
			buffer.append(token.getName());

			for (Iterator<Edge> e = getIncomingEdges(token).iterator(); e.hasNext(); ) {
				Edge edge = e.next();
				buffer.append(" " + indices.get(edge.getFrom()) + ":" + edge.getScore());
			}
			buffer.append("\n");
		}

		return buffer.toString();
	}

	/**
	 * Save all those graphs into a file.
	 */
	public static void saveGraphs(OutputStream os, List graphs) {
		try {
			PrintWriter writer = new PrintWriter(os);
			for (Iterator i = graphs.iterator(); i.hasNext(); ) {
				Parse parse = (Parse) i.next();
				// Each graph ends with a blank line, and the extra blank line after the loop makes
				// the double blank that stops loadGraphs; the stream is closed afterwards.
				writer.print(parse.saveAsString() + "\n");
			}
			writer.print("\n");
			writer.flush();
			os.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get all the links that should have been found but were not, all the
	 * links that were found but should not have, and the found links whose
	 * label differs from the gold one.
	 */
	public void matches(Parse gold, Collection<Edge> notInGold, Collection<Edge> notInGuess, Collection<Edge> wrongLabel) {
		// getEdge(from, to) ignores labels when finding the link, so a guess with several labels
		// on the pair is compared through whichever edge it returns. wrongLabel receives the
		// guess's edge, not the gold one.
		for (Edge edge : gold.getEdges()) {
			Edge sameLink = getEdge(edge.getFrom(), edge.getTo());
			if (sameLink == null) notInGuess.add(edge);
			else if (!sameLink.getLabel().equals(edge.getLabel()))
				wrongLabel.add(sameLink);
		}

		// Only endpoints decide whether an edge is missing from gold, so a wrong label alone never
		// puts an edge in notInGold.
		for (Edge edge : getEdges()) {
			Edge sameLink = gold.getEdge(edge.getFrom(), edge.getTo());
			if (sameLink == null) notInGold.add(edge);
		}

	}
}
