package thebeast.firstorderlogic;

/**
 * Thrown when terms do not fit a predicate's arguments.
 */
public class TypeMismatchException extends RuntimeException {

  /**
   * Unchecked, so code that builds atoms need not declare it.
   */
  public TypeMismatchException(String message) {
    super(message);
  }
}
