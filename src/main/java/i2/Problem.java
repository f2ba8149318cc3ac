/*
 * Contract linking a domain object to ILP variables. Query variables map to and from domain
 * objects, and auxiliary variables are keyed by name plus object. Solutions convert both ways
 * between ILPSolution and domain form.
 */
package i2;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public interface Problem 
extends Serializable {
	public ILPVariable getQueryVariableFor(Object query);
	public ILPVariable getAuxilaryVariable(String name, Object x);
	public void addAuxilaryVariable(String name, Object x, ILPVariable variable);
	
	public Object getDomainObject();

	public Collection<ILPVariable> getQueryVariables();
	public Object getDomainObjectForSolution(ILPSolution solution) ;
	public void trimBasedOnLocalWeights(HashMap<ILPVariable, Double> weights);

	public Object getObjectForQueryVariable(ILPVariable variable);

	public ILPSolution getSolutionForDomainObject(Object solution);

}
