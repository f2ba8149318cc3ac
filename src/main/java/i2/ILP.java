/*
 * Holds one ILP as constraints, variables and an objective, as passed to an ILPSolver. Helper
 * methods encode logic over 0/1 variables as linear constraints. The copy constructor builds new
 * lists that hold the same constraint and variable objects, and it gives the copy its own
 * objective function.
 */
package i2;

import java.util.Collection;
import java.util.LinkedList;

public class ILP
{
	LinkedList<ILPConstraint> constraints = new LinkedList<ILPConstraint>();
	LinkedList<ILPVariable> variables = new LinkedList<ILPVariable>();
	ILPObjectiveFunction objectiveFunction = new ILPObjectiveFunction();
  
	public ILP()
	{
	}

	public ILP(ILP original) {
		constraints.addAll(original.getConstraints());
		variables.addAll(original.getVariables());
		objectiveFunction = new ILPObjectiveFunction(original.getObjectiveFunction());
	}
	
	public LinkedList<ILPConstraint> getConstraints()
	{
		return constraints;
	}
	
	public LinkedList<ILPVariable> getVariables()
	{
		return variables;
	}
	
	public ILPObjectiveFunction getObjectiveFunction()
	{
		return objectiveFunction;
	}

  /**
   * Makes variable equal to the AND of the literals. Each literal gets variable <= literal, or
   * variable <= 1-literal when negated. A final constraint forces variable to 1 when all literals
   * hold. Example: a positive a and a negated b give -v+a>=0, -v-b>=-1 and v-a+b>=0. With a=1 and
   * b=0 the last reads v>=1. With no literals it becomes v>=1. notNegateds must be at least as
   * long as variables.
   */
  public void addEquivalence(ILPVariable variable, boolean[] notNegateds, ILPVariable[] variables) {
    int notNegatedCount = 0;
		for (int i=0; i<variables.length; ++i) {
			ILPVariable v_i = variables[i];
      boolean notNegated = notNegateds[i];
      if (notNegated) notNegatedCount++;
			ILPConstraint c = new ILPConstraint(ILPConstraint.MORE_OR_EQUALS, notNegated ? 0 : -1, 2);
			c.addTerm(-1, variable);
			c.addTerm(notNegated ? 1 : -1, variables[i]);
			getConstraints().add(c);
		}

		{
			ILPConstraint c = new ILPConstraint(ILPConstraint.MORE_OR_EQUALS, 1 - notNegatedCount, variables.length+1);
			c.addTerm(1, variable);
			for (int i=0; i<variables.length; ++i) c.addTerm(notNegateds[i] ? -1 : 1, variables[i]);
			getConstraints().add(c);
		}
  }
  

  public void addEquivalence(ILPVariable configuration, Collection<ILPVariable> trueVariables, Collection<ILPVariable> falseVariables)
  {
		// True variables fill the array first, then false ones, each in collection order.
		ILPVariable[] vars = new ILPVariable[trueVariables.size()+falseVariables.size()];
    boolean[] trueVars = new boolean[trueVariables.size()+falseVariables.size()];
    int i=0;
    for (ILPVariable variable : trueVariables) {
      vars[i] = variable;
      trueVars[i++] = true;
    }
    for (ILPVariable variable : falseVariables) {
      vars[i] = variable;
      trueVars[i++] = false;
    }
    addEquivalence(configuration, trueVars, vars);
  }

  public void setState(ILPVariable variable, boolean state)
  {
    // Fixes the variable to exactly 1 or 0.
    ILPConstraint constraint = new ILPConstraint(ILPConstraint.EQUALS, state ? 1 : 0);
    constraint.addTerm(1, variable);
    getConstraints().add(constraint);
  }

  public void enforceConfiguration(String configurationName, Collection<ILPVariable> trueVariables, Collection<ILPVariable> falseVariables, boolean mustBeTrue)
  {
		// Creates a new variable equal to the AND of the given literals and fixes it to
		// mustBeTrue. With false, this forbids all the literals from holding at once.
		ILPVariable configuration = new ILPVariable(configurationName, 0,1,false);
    addEquivalence(configuration, trueVariables, falseVariables);
    ILPConstraint forbid = new ILPConstraint(ILPConstraint.EQUALS, mustBeTrue ? 1 : 0);
    forbid.addTerm(1,configuration);
		getVariables().add(configuration);
		getConstraints().add(forbid);
  }
}
