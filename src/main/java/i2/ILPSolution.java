/*
 * Holds the integer value found for each variable plus the optimal objective value.
 */
package i2;

import java.io.Serializable;
import java.util.HashMap;

public class ILPSolution implements Serializable
{
  private HashMap<ILPVariable,Integer> values = new HashMap<ILPVariable, Integer>();
  private double optimalValue;

  public void setValueForQueryVariable(ILPVariable variable, int value) {
    values.put(variable, value);
  }

  public int getValueForQueryVariable(ILPVariable variable) {
    Integer result = values.get(variable);
    // A variable with no stored value reads as 0.
    return (result!=null) ? result : 0;
  }

  public double getOptimalValue() {
    return optimalValue;
  }

  public void setOptimalValue(double optimalValue) {
    this.optimalValue = optimalValue;
  }
}
