package thebeast.firstorderlogic.term;

/**
 * A constant or a variable. Terms are values: equal terms may stand in for each other, as map
 * keys and in atoms.
 */
public interface Term {

  /**
   * Constant answers true and Variable false.
   */
  boolean isGrounded();

}
