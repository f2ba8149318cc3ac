/*
 * Represents one linear constraint as index-aligned weight and variable vectors, an operator code
 * (LESS_OR_EQUALS, MORE_OR_EQUALS or EQUALS) and a right-hand side. toString renders it in the
 * form "w v + w v >= rhs;".
 */
package i2;

import java.util.Vector;

public class ILPConstraint
{
  public static final int LESS_OR_EQUALS = 0;
  public static final int MORE_OR_EQUALS = 1;
  public static final int EQUALS = 2;
  private int operator;
  private Vector<Double> weights;
  private Vector<ILPVariable> variables;
  private double rhs;

  public ILPConstraint(int operator, double rhs) {
    this.operator = operator;
    this.rhs = rhs;
    weights = new Vector<Double>();
    variables = new Vector<ILPVariable>();
  }

  public ILPConstraint(int operator) {
    this.operator = operator;
    // Without an explicit rhs the value is -1 until setRhs is called.
    this.rhs = -1;
    weights = new Vector<Double>();
    variables = new Vector<ILPVariable>();
  }

  public ILPConstraint(int operator, double rhs, int maxTermCount) {
    this.operator = operator;
    this.rhs = rhs;
    // maxTermCount only presizes the vectors; more terms can still be added.
    weights = new Vector<Double>(maxTermCount);
    variables = new Vector<ILPVariable>(maxTermCount);
  }

  /**
   * Keeps weights and variables aligned by index; adding the same variable twice yields two
   * separate terms.
   */
  public void addTerm(double weight, ILPVariable variable)
  {
    weights.add(weight);
    variables.add(variable);
  }
  
  public void setRhs(double rhs)
	{
		this.rhs = rhs;
	}

	public Vector<ILPVariable> getVariables()
  {
    return variables;
  }

  public Vector<Double> getWeights()
  {
    return weights;
  }

  public double getRightHandSide() {
    return rhs;
  }

  public int getOperator() {
    return operator;
  }
  
  @Override
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    Vector<ILPVariable> variables = getVariables();
    Vector<Double> weights = getWeights();
    // Reads index 0 directly, so a constraint with no terms makes Vector.get throw.
    result.append(weights.get(0)).append(" ").append(variables.get(0));
    for (int i = 1; i < variables.size(); i++) {
      result.append(" + ").append(weights.get(i)).append(" ").append(variables.get(i));
    }
    result.append(operator(getOperator())).append(getRightHandSide()).append(";\n");
    return result.toString();
  }

  public static String operator(int operator) {
    switch (operator) {
      case ILPConstraint.LESS_OR_EQUALS: return "<=";
      case ILPConstraint.MORE_OR_EQUALS: return ">=";
      case ILPConstraint.EQUALS: return "=";
      // Unknown operator codes render as "=".
      default: return "=";
    }
  }
}
