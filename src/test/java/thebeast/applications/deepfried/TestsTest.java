package thebeast.applications.deepfried;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Runs the JUnit 3 Tests, which sits in src/main/java, under surefire on data/. */
@RunWith(Suite.class)
@Suite.SuiteClasses(Tests.class)
public class TestsTest {
}
