/*
 * Adds one binary auxiliary variable per unlabelled head-modifier pair and ties it to the pair's
 * labelled variables. The tie is a constraint that the sum of those labelled variables minus the
 * link variable equals 0. For pair 2→3 with labels a and b, x_a + x_b − link = 0 with link in
 * [0,1], so at most one label is chosen and link is 1 exactly when one is. Each variable is
 * registered under "link" for other constraints to use.
 */
package i2.dependencyparser;

import i2.BaseConstraintExtractor;
import i2.ILP;
import i2.ILPConstraint;
import i2.ILPProblem;
import i2.ILPVariable;
import i2.util.Configuration;

import java.util.HashMap;
import java.util.LinkedList;

public class Link implements BaseConstraintExtractor
{
	public static final String NAME = "link";

	public void addToILP(ILPProblem problem, Object input, ILP ilp)
	{
		// Groups every labelled query predicate under its unlabelled head-modifier pair, so each
		// pair gets exactly one link variable.
		final HashMap<Dependency, LinkedList<LabelledDependency>> labelled = new HashMap<Dependency, LinkedList<LabelledDependency>>();
		
		for( Object predicate : problem.getQueryPredicates() )
		{
			Dependency dep = new Dependency( (LabelledDependency)predicate );
			LinkedList<LabelledDependency> deps = labelled.get( dep );
			if( deps == null )
			{
				deps = new LinkedList<LabelledDependency>();
				labelled.put( dep, deps );
			}
			deps.add( (LabelledDependency)predicate );
		}
		
		for( Dependency dep : labelled.keySet() )
		{
			final ILPVariable aux = new ILPVariable("link_"+dep.getHead()+"_"+dep.getModifier(), 0, 1, false);
			final ILPConstraint constraint = new ILPConstraint(ILPConstraint.EQUALS, 0.0);
			for( LabelledDependency label : labelled.get(dep) )
				constraint.addTerm(1.0, problem.getQueryVariable(label));
			constraint.addTerm(-1.0, aux);
			
			ilp.getVariables().add(aux);
			ilp.getConstraints().add(constraint);
			
			problem.add(NAME, dep, aux);
		}
	}

	public void setConfiguration(Configuration configuration) { }

	public Configuration getConfiguration() { return null; }

}
