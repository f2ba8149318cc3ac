package thebeast.firstorderlogic;

/**
 * One step of a Path: the binary predicate of the atom walked, and whether it is walked from its
 * first argument to its second (forward) or back.
 */
public class EdgeType {

  private Predicate predicate;
  private boolean forward;

  public EdgeType(Predicate predicate, boolean forward) {
    this.predicate = predicate;
    this.forward = forward;
  }

  public Predicate getPredicate() {
    return predicate;
  }

  public boolean isForward() {
    return forward;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EdgeType)) return false;
    EdgeType edgeType = (EdgeType) o;
    // The predicate equals by name and types; the two directions over one predicate are different
    // edge types.
    return forward == edgeType.forward && predicate.equals(edgeType.predicate);
  }

  public int hashCode() {
    // Matches equals: forward adds 1 to the hash.
    return 29 * predicate.hashCode() + (forward ? 1 : 0);
  }
}
