/*
 * Adds fixed ILP constraints on how many "cnj" children Dutch coordinators may take. For each
 * coordinating "en", it requires at least one "cnj" child to its left and exactly one to its
 * right. For "zowel", it requires exactly two "cnj" children to its right. Only candidate
 * dependencies that exist as query variables in the problem are counted.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractor;
import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.util.Configuration;

public class DutchCoordinationArity implements BaseConstraintExtractor {

	@Override
	public void addToILP(ILPProblem problem, Object x, ILP ilp) {
		Sentence sentence = (Sentence) x;
        for (Token token : sentence.getTokens())
        {
        	if(isSymmetricCoordination(token)){
        		addSymmetricCoordinationConstraint(token, problem, ilp, sentence);
        	}
        	if(isZowelCoordination(token)){
        		addZowelCoordinationConstraint(token, problem, ilp, sentence);
        	}
        }
	}
	
	private void addSymmetricCoordinationConstraint(Token token, ILPProblem problem, ILP ilp, Sentence sentence){
		int position = token.getPosition();
		boolean addRootDep = false;
		Dependency depRoot = new Dependency(0, position);
		ILPVariable rootDepVar = problem.getVariable("link", depRoot);
		
		// left branch
		ILPConstraint leftConstraint = new ILPConstraint(ILPConstraint.MORE_OR_EQUALS, 1.0);
		// Child positions start at 1, so position 0 is never a candidate child.
		for(int child = 1; child < position; ++child){
			LabelledDependency dep = new LabelledDependency(position, child, "cnj");
			ILPVariable variable = problem.getQueryVariable(dep);
			// Candidates missing from the problem return null and are skipped; if none remain, no
			// constraint is added, so a coordinator with no candidates never makes the ILP
			// infeasible.
			if(variable != null) leftConstraint.addTerm(1.0, variable);
		}
		if(leftConstraint.getVariables().size() > 0){
			if(addRootDep) leftConstraint.addTerm(1.0, rootDepVar);
			ilp.getConstraints().add(leftConstraint);
		}
		
		// right branch
		ILPConstraint rightConstraint = new ILPConstraint(ILPConstraint.EQUALS, 1.0);
		for(int child = position+1; child < sentence.length(); ++child){
			LabelledDependency dep = new LabelledDependency(position, child, "cnj");
			ILPVariable variable = problem.getQueryVariable(dep);
			if(variable != null) rightConstraint.addTerm(1.0, variable);
		}
		if(rightConstraint.getVariables().size() > 0){
			if(addRootDep) rightConstraint.addTerm(1.0, rootDepVar);
			ilp.getConstraints().add(rightConstraint);
		}
		
	}

	
	private void addZowelCoordinationConstraint(Token token, ILPProblem problem, ILP ilp, Sentence sentence){
		int position = token.getPosition();
		Dependency depRoot = new Dependency(0, position);
		problem.getVariable("link", depRoot);
		
		// right branch
		ILPConstraint rightConstraint = new ILPConstraint(ILPConstraint.EQUALS, 2.0);
		for(int child = position+1; child < sentence.length(); ++child){
			LabelledDependency dep = new LabelledDependency(position, child, "cnj");
			ILPVariable variable = problem.getQueryVariable(dep);
			if(variable != null) rightConstraint.addTerm(1.0, variable);
		}
		if(rightConstraint.getVariables().size() > 0){
			ilp.getConstraints().add(rightConstraint);
		}
		
	}
	
	private boolean isSymmetricCoordination(Token token){
		// The word must be "en", the tag "Conj", and the first "|"-separated part of feats must be
		// "neven".
		return (token.getFeature("p").equals("Conj") && token.getFeature("feats").split("[|]")[0].equals("neven") && token.getFeature("w").equals("en"));
	}
	private boolean isZowelCoordination(Token token){
		return (token.getFeature("p").equals("Conj") && token.getFeature("feats").split("[|]")[0].equals("neven") && token.getFeature("w").equals("zowel"));
	}

	public void setConfiguration(Configuration config) { }
	public Configuration getConfiguration() { return null; }
}
