/*
 * Tests Parse on the first sentence of the example file: the column layout of its CoNLL output,
 * that an edge added to a copy leaves the original unchanged, and the edges of a graph from
 * createRandomPartiallyOrderedGraph.
 */
package i2.dependencyparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;

public class ParseTest {

	/**
	 * Reads only the first sentence, into a new Parse on every call, so a test may change what it
	 * gets.
	 */
	private static Parse first() throws Exception {
		Parse parse = new Parse();
		Parse.loadFromCoNLL(new BufferedReader(new FileReader("examples/dutch.conll")), parse);
		return parse;
	}

	@Test
	public void conllStringHasTheHeadInTheSeventhColumn() throws Exception {
		// The columns are id, form, lemma, two tag columns, feats, head and label, then head and
		// label again: token 1 "De" hangs from 2 as det.
		assertTrue(first().toCoNLLString(false).startsWith("1\tDe\tde\tArt\tArt\tbep|zijdofmv|neut\t2\tdet\t2\tdet\n"));
	}

	@Test
	public void anEdgeAddedToACopyLeavesTheOriginalAlone() throws Exception {
		Parse original = first();
		Parse copy = original.copy();
		// The example already has one edge from token 2 to token 1, so adding a mod edge gives the
		// copy two while the original keeps one.
		copy.addEdge(new Edge(original.getToken(2), original.getToken(1), 1.0, "mod"));
		assertEquals(2, copy.getEdges(original.getToken(2), original.getToken(1)).size());
		assertEquals(1, original.getEdges(original.getToken(2), original.getToken(1)).size());
	}

	/** Nodes 3..5 point to otherArity distinct nodes of the leaf group 6..9. */
	@Test
	public void middleGroupPointsIntoTheLeafGroup() {
		Parse graph = Parse.createRandomPartiallyOrderedGraph(10, 2, 3, 1, 3, 4);
		for (int i = 3; i < 6; i++) {
			assertEquals(3, graph.getOutgoingEdges(graph.getToken(i)).size());
			for (Edge edge : graph.getOutgoingEdges(graph.getToken(i)))
				assertTrue(edge.getTo().getPosition() >= 6);
		}
	}
}
