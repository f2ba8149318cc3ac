package i2;

import i2.util.BiMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Maps predicates to ILP variables, grouped by variable type.
 */
public class ILPProblem implements Serializable {

  /**
   * For each variable type, the bijection between predicates and variables.
   */
  private HashMap<String, BiMap<Object,ILPVariable>> variables = new HashMap<String, BiMap<Object,ILPVariable>>();

  /**
   * Passing "query" to add() files a variable as a query variable without appending to
   * queryPredicates.
   */
  private final static String QUERYTYPE = "query";

  /**
   * Contains predicates for all query variables.
   */
  private Vector<Object> queryPredicates = new Vector<Object>();

  /**
   * Clusters of query predicates that share the same value in all I2 iterations.
   */
  private LinkedList<PredicateCluster> clusters = new LinkedList<PredicateCluster>();
  /**
   * The x of this problem.
   */
  private Object x;
  /**
   * Every value stored here, like x, must be Serializable for the problem to serialize.
   */
  private HashMap<String,Object> properties = new HashMap<String,Object>();

  /**
   * Data structure to encode clusters of predicates that share the same value in all
   * iterations.
   */
  public static class PredicateCluster implements Serializable
  {
    /**
     * These are positions in queryPredicates, not variable indices.
     */
    private LinkedList<Integer> predicateIndices = new LinkedList<Integer>();
    private String type;

    public PredicateCluster(String type)
    {
      this.type = type;
    }

    /**
     * The type of this cluster.
     * @return The type of this predicate cluster.
     */
    public String getType()
    {
      return type;
    }

    /**
     * Add a predicate index to this cluster. Note that the index is the index of the predicate in
     * the list of query predicates and not the index of a variable.
     */
    public void addPredicateIndex(int predicate)
    {
      // Accepts 0. The check only runs when assertions are enabled.
      assert predicate>=0 : "predicate index must be positive";
      predicateIndices.add(predicate);
    }

    public Collection<Integer> getPredicateIndices()
    {
      return predicateIndices;
    }

    public int getPrototype()
    {
      // The first index added is the prototype. An empty cluster throws NoSuchElementException.
      return predicateIndices.getFirst();
    }
  }

  /**
   * @param x The x describing the problem.
   */
  public ILPProblem(Object x)
  {
    this.x = x;
  }

  /**
   * Returns all query variables, ie those variables for which a bijection to the
   * query predicates exists.
   */
  public Collection<ILPVariable> getQueryVariables()
  {
    // If no query variable has been added, the lookup returns null and this throws. The same holds
    // for any unknown type below.
    return variables.get(QUERYTYPE).values();
  }

  /**
   * All variables of a certain type.
   * @param type The type of the variables to get.
   * @return Collection of variables of a given type.
   */
  public Collection<ILPVariable> getVariables(String type) {
    return variables.get(type).values();
  }

  /**
   * Return one variable of a given type and for a given predicate.
   */
  public ILPVariable getVariable(String type, Object predicate)
  {
    return variables.get(type).get(predicate);
  }

	/**
	 * Get query variable for predicate.
	 * @param predicate the record for a predicate
	 * @return query variable for predicate.
	 */
	public ILPVariable getQueryVariable(Object predicate) {
		return getVariable(QUERYTYPE, predicate);
	}

  /**
   * Return i'th query predicate.
   * @param index Index of predicate.
   * @return i'th query predicate.
   */
  public Object getQueryPredicate(int index) {
    // The index follows the order of addQueryVariable calls.
    return queryPredicates.get(index);
  }

  /**
   * Return query predicate assigned to variable.
   * @param variable Return corresponding predicate of this variable.
   * @return Predicate assigned to variable.
   */
  public Object getQueryPredicate(ILPVariable variable)
  {
    return getPredicate(QUERYTYPE,variable);
  }

  /**
   * Return predicate of the given type assigned to variable.
   * @param type The type of the variable.
   * @param variable Return corresponding predicate of this variable.
   * @return Predicate assigned to variable.
   */
  public Object getPredicate(String type, ILPVariable variable)
  {
    return variables.get(type).invGet(variable);
  }

  /**
   * List of all query predicates.
   * @return List of all query predicates.
   */
  public Vector getQueryPredicates() {
    return queryPredicates;
  }

  /**
   * Return all predicates of a given type.
	 * @param type The type of atoms whose truth values are represented by the variables of this class.
	 * @return All predicates of a given type.
	 */
	public Collection getPredicates(String type) {
    return variables.get(type).keySet();
  }

  /**
   * Add a query variable. The <code>QUERYTYPE</code> is used for this variable.
   * @param predicate The truth of this predicate is represented by the variable.
   * @param variable The query variable.
   */
  public void addQueryVariable(Object predicate, ILPVariable variable)
  {
    // The predicate is appended even if it is already present. Its position is the index clusters
    // refer to.
    queryPredicates.add(predicate);
    add(QUERYTYPE,predicate,variable);
  }

	/**
	 * Relate a predicate to a variable.
	 * @param type The type of atoms whose truth values are represented by the variables of this class.
	 * @param predicate The truth of this predicate is represented by the variable.
	 * @param variable The variable.
	 */
	public void add(String type, Object predicate, ILPVariable variable) {
		// The map for a type is created on the first add.
		BiMap<Object,ILPVariable> bimap = variables.get(type);
		if (bimap==null) {
			bimap = new BiMap<Object, ILPVariable>();
			variables.put(type, bimap);
		}
		bimap.put(predicate, variable);
	}

	public void addPredicateCluster(PredicateCluster cluster)
  {
    clusters.add(cluster);
  }

  public Collection<PredicateCluster> getQueryPredicateClusters()
  {
    return clusters;
  }

  public Object getX()
  {
    return x;
  }

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name,value);
  }
}
