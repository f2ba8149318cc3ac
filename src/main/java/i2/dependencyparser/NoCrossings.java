/*
 * Adds ILP constraints that stop two crossing edges of the current parse from both being kept, and
 * offers a tool that counts crossing label patterns in a CoNLL file. addToILP looks up each edge's
 * "link" variable, so Link must already have registered those variables. Which crossings are
 * constrained depends on projectiveLabel. While that set is empty, every crossing pair is
 * constrained; once labels are added, only pairs where at least one edge carries a registered
 * label are. generateCrossingsFile and main run on their own and do not use instance state.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.IncrementalConstraintExtractor;
import i2.util.Configuration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class NoCrossings implements IncrementalConstraintExtractor
{
	private HashSet<String> projectiveLabel = new HashSet<String>();
	private HashSet<String> allowedCrossings = new HashSet<String>();
	
	public void addToILP(ILPProblem mapping, Object input, Object output, ILP ilp) {
		Parse parse = (Parse)output;
		
		for( Edge[] crossing : parse.findAllCrossingEdges()  )
		{
			if( forbidden(crossing) )
			{			
				// The constraint reads link1 + link2 ≤ 1, so the next solve may keep at most one
				// of the two crossing edges.
				ILPConstraint constraint = new ILPConstraint(ILPConstraint.LESS_OR_EQUALS, 1.0, 2);
				constraint.addTerm(1.0, mapping.getVariable("link", new Dependency(crossing[0].getPair())));
				constraint.addTerm(1.0, mapping.getVariable("link", new Dependency(crossing[1].getPair())));
				ilp.getConstraints().add(constraint);
			}
		}
	}

	private boolean forbidden(Edge[] crossing)
	{
		// An empty projectiveLabel set makes every crossing forbidden; adding a single label
		// narrows the rule to crossings involving that label.
		return projectiveLabel.size() == 0 || projectiveLabel.contains(crossing[0].getLabel()) || projectiveLabel.contains(crossing[1].getLabel());
	}
	
	public void addProjectiveLabelType(String label)
	{
		projectiveLabel.add(label);
	}
	
	public void setConfiguration(Configuration configuration) { }

	public Configuration getConfiguration() { return null; }
	
	public static void generateCrossingsFile(String inFile, String outFile) throws IOException
	{
		FileInputStream in = new FileInputStream( inFile );
		CoNLLParseIterator parses = new CoNLLParseIterator( in );
		PrintWriter writer = new PrintWriter(outFile);
		
		// Maps each normalized crossing description to the number of times it occurs across all
		// parses.
		HashMap<String,Integer> counts = new HashMap<String,Integer>();
		
		while( parses.hasNext() )
		{
			Parse parse = parses.next();
			for( Edge[] crossing : parse.findAllCrossingEdges() )
			{
				String cross = getCrossingString( crossing );
				Integer old = counts.get(cross);
				counts.put( cross, old == null ? 1 : old+1 );
			}
		}
		in.close();
		
		for( Map.Entry<String, Integer> entry : counts.entrySet() )
			writer.printf("%20s%5d\n", entry.getKey(), entry.getValue() );
		writer.close();
		
	}
	
	private static String getCrossingString(Edge[] crossing)
	{
		String cross = "";
		// The label that sorts higher becomes edge1 so both orders give the same key. For labels
		// "su" and "obj", edge1 is "su" and edge2 is "obj", giving "su true obj false" when only
		// su attaches left. With equal labels, edge1 is crossing[1] and edge2 is crossing[0].
		Edge edge1 = crossing[0].getLabel().compareTo(crossing[1].getLabel()) > 0 ? crossing[0] : crossing[1];
		Edge edge2 = crossing[0].getLabel().compareTo(crossing[1].getLabel()) <= 0 ? crossing[0] : crossing[1];

		boolean leftAttachment1 = edge1.isLeftAttachment();
		boolean leftAttachment2 = edge2.isLeftAttachment();
		
		// For equal labels, mixed directions give "left right" whichever edge is left, so the key
		// does not depend on edge order.
		if( edge1.getLabel().equals(edge2.getLabel()) )
		{
			cross = edge1.getLabel();
			if( leftAttachment1 != leftAttachment2 )
				cross += " left right";
			else
				cross += leftAttachment1 ? " left left" : " right right";  
		}
		else
		{
			cross = edge1.getLabel() + " " + leftAttachment1 + " " + edge2.getLabel() + " " + leftAttachment2;
		}
		return cross;
	}

	public void addAllowedCrossing(String label1, boolean attR1, String label2, boolean attR2)
	{
		
	}
	
	/**
	 * The first and second arguments, when given, choose the input CoNLL file and output file;
	 * otherwise built-in paths are used.
	 */
	public static void main(String[] args) throws IOException
	{
		String inFile = args.length > 0 ? args[0] : "/group/project/conllx/data/dutch/alpino/train/split_train.conll";
		String outFile = args.length > 1 ? args[1] : "/tmp/dutch.cross";
		generateCrossingsFile(inFile, outFile);
	}

}
