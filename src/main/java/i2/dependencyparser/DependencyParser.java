/*
 * Single-method contract that maps an input Parse to a resulting Parse.
 */
package i2.dependencyparser;

public interface DependencyParser {

    public Parse parse(Parse sentence);

}
