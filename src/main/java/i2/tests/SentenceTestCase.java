/*
 * Builds a four-token weighted graph in setUp, with root, John, saw and Mary numbered by position.
 * It checks Parse's edge queries, greedy best-incoming-edge selection, cycle search, edge removal
 * and cycle contraction. It checks that the Chu-Liu-Edmonds and Eisner parsers both return the
 * expected tree, and that loading and saving through text and streams round-trips to an equal
 * Parse. setUp runs before every test, so each test gets fresh fixtures.
 */
package i2.tests;

import i2.dependencyparser.ChuLiuEdmonds;
import i2.dependencyparser.Edge;
import i2.dependencyparser.Eisner;
import i2.dependencyparser.Parse;
import i2.dependencyparser.Token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

public class SentenceTestCase extends TestCase {

    private Parse parse;
    private Token root;
    private Token saw;
    private Token john;
    private Token mary;

    private Edge e1;
    private Edge e2;
    private Edge e3;
    private Edge e4;
    private Edge e5;
    private Edge e6;
    private Edge e7;
    private Edge e8;
    private Edge e9;

    /**
     * The tree both parsers must return is root→saw, saw→John and saw→Mary, with weight
     * 10+30+30=70.
     */
    private Parse goldMst;

    private Parse randomParse;

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        parse = new Parse();
        root = new Token("root", 0);
        saw = new Token("saw", 2);
        john = new Token("John", 1);
        mary = new Token("Mary", 3);

        e1 = parse.addEdge(root, saw, 10);
        e2 = parse.addEdge(root, john, 9);
        e3 = parse.addEdge(root, mary, 9);

        e4 = parse.addEdge(john, saw, 20);
        e5 = parse.addEdge(john, mary, 3);

        e6 = parse.addEdge(saw, john, 30);
        e7 = parse.addEdge(saw, mary, 30);

        e8 = parse.addEdge(mary, saw, 0);
        e9 = parse.addEdge(mary, john, 11);

        goldMst = new Parse();
        goldMst.addEdge(e1);
        goldMst.addEdge(e6);
        goldMst.addEdge(e7);

        randomParse = Parse.createRandomPartiallyOrderedGraph(40, 20, 6, 1, 10, 5);

        super.setUp();
    }

    public void testGraph() {
        assertTrue(parse.getOutgoingEdges(root).size() == 3);
        assertTrue(parse.getOutgoingEdges(root).contains(e2));
        assertTrue(parse.getIncomingEdges(john).contains(e2));
        // John's incoming weights are 9 from root, 30 from saw and 11 from Mary, so e6 is best;
        // saw's are 10, 20 and 0, so e4 is best.
        assertTrue(parse.getBestIncomingEdge(john).equals(e6));
        assertTrue(parse.getBestIncomingEdge(saw).equals(e4));
    }

    /**
     * Taking the best incoming edge of every non-root token gives e6, e4 and e7, where John and
     * saw head each other.
     */
    public void testGreedySpanningGraph() {
        Parse greedy = new Parse();
        greedy.addEdge(e6);
        greedy.addEdge(e7);
        greedy.addEdge(e4);
        assertTrue(parse.greedySpanningGraph().equals(greedy));
    }

    /**
     * Only root, saw and Mary lie on the loop, so the side edge Mary→John must not appear in the
     * result.
     */
    public void testFindACycle() {
        Parse loopy = new Parse();

        Edge l1 = loopy.addEdge(root, saw, 1);
        Edge l2 = loopy.addEdge(saw, mary, 1);
        Edge l3 = loopy.addEdge(mary, root, 1);
        loopy.addEdge(mary, john, 1);

        Parse gold = new Parse();
        gold.addEdge(l1);
        gold.addEdge(l2);
        gold.addEdge(l3);

        Parse loop = loopy.findACycle();
        assertEquals(gold, loop);
    }

    /**
     * The expected result drops every edge touching John or saw, leaving only root→Mary.
     */
    public void testWithout() {
        Parse toContract = new Parse();
        toContract.addEdge(e4);
        toContract.addEdge(e6);

        Parse without = parse.without(toContract);

        Parse goldWithout = new Parse();
        goldWithout.addEdge(e3);

        assertEquals(goldWithout, without);
    }

    /**
     * The expected weights follow the usual contraction rule: edge weight plus the cycle total of
     * 50, minus the cycle edge it replaces. Root→saw gives 10+50-20=40 and beats root→John at
     * 9+50-30=29. Mary→John gives 11+50-30=31, over Mary→saw at 0+50-20=30. An edge leaving the
     * cycle keeps its best weight, so saw→Mary at 30 wins over John→Mary at 3.
     */
    public void testContract() {
        Parse toContract = new Parse();
        toContract.addEdge(e4);
        toContract.addEdge(e6);

        ChuLiuEdmonds cle = new ChuLiuEdmonds();
        Token c = ChuLiuEdmonds.CONTRACTED;
        Parse contracted = cle.contract(parse, toContract);

        Parse goldContracted = new Parse();

        goldContracted.addEdge(mary, c, 31);
        goldContracted.addEdge(c, mary, 30);
        goldContracted.addEdge(root, c, 40);
        goldContracted.addEdge(e3);
        assertEquals(goldContracted, contracted);
    }

    public void testChuLiuEdmonds() {
        ChuLiuEdmonds cle = new ChuLiuEdmonds();
        Parse mst = cle.parse(parse);
        assertEquals(goldMst, mst);
    }

    public void testEisner() {
        Eisner eisner = new Eisner();
        Parse mst = eisner.parse(parse);
        assertEquals(goldMst, mst);
    }

    public void testLoadFromString() {
        Parse loaded = new Parse();
        // Each line after the root names a token and lists its incoming edges as headIndex:weight,
        // with indices taken from line order, so this text rebuilds the setUp graph.
        String text = "root\n" +
        "John  0:9  2:30 3:11\n" +
        "saw   0:10 1:20 3:0\n" +
        "Mary  0:9  1:3  2:30\n";

        loaded.loadFromString(text);

        assertEquals(parse, loaded);

    }

    public void testLoadGraphs() {
        // A blank line separates one graph from the next.
        String text = "root\n" +
        "John  0:9  2:30 3:11\n" +
        "saw   0:10 1:20 3:0\n" +
        "Mary  0:9  1:3  2:30\n\n" +

        "root\n" +
        "John  0:9  2:30 3:11\n" +
        "saw   0:10 1:20 3:0\n" +
        "Mary  0:9  1:3  2:30\n";

        InputStream is = new ByteArrayInputStream(text.getBytes());
        List graphs = Parse.loadGraphs(is);

        Parse g1 = (Parse) graphs.get(0);
        Parse g2 = (Parse) graphs.get(1);

        assertEquals(parse, g1);
        assertEquals(parse, g2);
    }

    public void testFindAllCircles() {
        // Prints how many cycles the greedy graph of the random graph holds.
        System.out.println(randomParse.greedySpanningGraph().findAllCycles().size());
    }
    
    public void testSaveGraphAsString() {
    	String text = parse.saveAsString();
    	Parse loaded = new Parse(text);
        assertEquals(parse, loaded);
    }
    
    public void testSaveGraphs() {
    	LinkedList graphs = new LinkedList();
    	graphs.add(parse);
    	graphs.add(parse);
    	
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	Parse.saveGraphs(os, graphs);
    	
        List loaded = Parse.loadGraphs(new ByteArrayInputStream(os.toByteArray()));
        
        assertEquals(graphs, loaded);
    }
}
