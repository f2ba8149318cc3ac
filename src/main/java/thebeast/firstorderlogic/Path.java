package thebeast.firstorderlogic;

import java.util.ArrayList;
import java.util.List;

import thebeast.firstorderlogic.term.Constant;

/**
 * A walk through the binary atoms of a database: n edges and n + 1 constants, edge i joining
 * constant i and constant i + 1.
 */
public class Path {

  private List<EdgeType> edgeTypes = new ArrayList<EdgeType>();
  private List<Constant> constants = new ArrayList<Constant>();

  /**
   * A one-edge path. forward true means from is the atom's first argument.
   */
  public Path(Constant from, Predicate predicate, boolean forward, Constant to) {
    constants.add(from);
    edgeTypes.add(new EdgeType(predicate, forward));
    constants.add(to);
  }

  /**
   * This path followed by one more edge.
   */
  Path(Path path, EdgeType edgeType, Constant to) {
    // The lists are copied, so extending a path never changes path itself.
    edgeTypes.addAll(path.edgeTypes);
    constants.addAll(path.constants);
    edgeTypes.add(edgeType);
    constants.add(to);
  }

  /**
   * This is the live list, so changing it changes the path and its hash.
   */
  public List<EdgeType> getEdgeTypes() {
    return edgeTypes;
  }

  public List<Constant> getConstants() {
    return constants;
  }

  public int length() {
    return edgeTypes.size();
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Path)) return false;
    Path path = (Path) o;
    // Equal paths have the same edges and the same constants, in the same order.
    return edgeTypes.equals(path.edgeTypes) && constants.equals(path.constants);
  }

  public int hashCode() {
    return 29 * edgeTypes.hashCode() + constants.hashCode();
  }
}
