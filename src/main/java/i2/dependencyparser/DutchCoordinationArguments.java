/*
 * Adds an incremental ILP constraint for each coordinating conjunction ("Conj" tag, first feats
 * field "neven") in the current parse. When its children's POS tags include a forbidden pair, the
 * links to all of those children cannot be chosen together.
 */
package i2.dependencyparser;

import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.IncrementalConstraintExtractor;
import i2.util.Configuration;

import java.util.HashSet;

public class DutchCoordinationArguments implements IncrementalConstraintExtractor {

	public void addToILP(ILPProblem problem, Object x, Object y, ILP ilp) {
		Parse parse = (Parse) y;
		Sentence s = (Sentence) x;
		for(Token token : s.getTokens()){
			if(token.getFeature("p").equals("Conj") && token.getFeature("feats").split("[|]")[0].equals("neven")){
				HashSet<String> tags = new HashSet<String>();
				ILPConstraint constraint = new ILPConstraint(ILPConstraint.LESS_OR_EQUALS);
				// The edges are read from the given parse y, so the constraint only covers the
				// children this conjunction has in the current solution.
				for(Edge edge: parse.getOutgoingEdges(token)){
					Dependency dep = new Dependency(edge);
					ILPVariable variable = problem.getVariable("link", dep);
					constraint.addTerm(1.0, variable);
					tags.add(s.getToken(edge.getTo().getPosition()).getFeature("p"));
				}
				// The right-hand side is the child count minus one; with three children tagged V,
				// N and Adj this gives sum ≤ 2, so at least one of those links must drop. A
				// conjunction with no children gets a right-hand side of -1, but its empty tag set
				// is never forbidden, so that constraint is not added.
				constraint.setRhs(constraint.getVariables().size()-1);
				if(forbidden(tags)) ilp.getConstraints().add(constraint);
			}
		}
		
	}
	/**
	 * Returns true when the tags hold a verb together with a nominal, adjective, adverb or
	 * preposition tag, or a nominal tag together with an adjective or preposition tag.
	 */
	private boolean forbidden(HashSet<String> tags){
		if(tags.contains("V") && tags.contains("N")) return true;
		if(tags.contains("V") && tags.contains("N_N")) return true;
		if(tags.contains("V") && tags.contains("Adj_N")) return true;
		if(tags.contains("V") && tags.contains("Adj")) return true;
		if(tags.contains("V") && tags.contains("Adv")) return true;
		if(tags.contains("V") && tags.contains("Prep")) return true;
		
		if(tags.contains("N") && tags.contains("Adj")) return true;
		if(tags.contains("N") && tags.contains("Adv")) return true;
		if(tags.contains("N_N") && tags.contains("Adj")) return true;
		if(tags.contains("N") && tags.contains("Prep")) return true;
		if(tags.contains("N_N") && tags.contains("Prep")) return true;
		return false;
	}

	public void setConfiguration(Configuration config) { }
	/**
	 * No configuration is kept; the getter always returns null.
	 */
	public Configuration getConfiguration() { return null; }
}
