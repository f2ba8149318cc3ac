/*
 * Holds a linear objective as index-aligned weight and variable vectors plus a map from each
 * variable to its weight for lookup.
 */
package i2;

import java.util.HashMap;
import java.util.Vector;

public class ILPObjectiveFunction
{
	private Vector<Double> weights;
	private Vector<ILPVariable> variables;
	private HashMap<ILPVariable,Double> variable2Weight = new HashMap<ILPVariable, Double>();

  public ILPObjectiveFunction()
	{
		weights = new Vector<Double>();
		variables = new Vector<ILPVariable>();
	}

	/**
	 * variable2Weight is created by its field initializer here; the copy constructor replaces it
	 * with its own copy.
	 */
	public ILPObjectiveFunction(int capacity)
	{
		weights = new Vector<Double>(capacity);
		variables = new Vector<ILPVariable>(capacity);
	}

	public ILPObjectiveFunction(ILPObjectiveFunction objectiveFunction) {
		weights = new Vector<Double>(objectiveFunction.getWeights());
		variables = new Vector<ILPVariable>(objectiveFunction.getVariables());
		variable2Weight = new HashMap<ILPVariable, Double>(objectiveFunction.variable2Weight);
	}

	public void addTerm(double weight, ILPVariable variable)
  {
		// Zero weights are skipped, so getWeight on such a variable unboxes null and throws a
		// NullPointerException. A repeated variable keeps both vector terms, but the map holds
		// only its latest weight.
		if (weight!=0) {
    weights.add(weight);
    variables.add(variable);
			variable2Weight.put(variable, weight);
		}
  }
	
	public double getWeight(ILPVariable variable) {
		return variable2Weight.get(variable);
	}

  public Vector<ILPVariable> getVariables()
  {
    return variables;
  }

  public Vector<Double> getWeights()
  {
    return weights;
  }
}
