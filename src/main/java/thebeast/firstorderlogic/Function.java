package thebeast.firstorderlogic;

/**
 * A function symbol of a Database's language. No database here has any.
 */
public interface Function {
}
