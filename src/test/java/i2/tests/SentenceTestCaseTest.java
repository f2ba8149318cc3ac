package i2.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Runs the JUnit 3 SentenceTestCase, which sits in src/main/java, under surefire. */
@RunWith(Suite.class)
@Suite.SuiteClasses(SentenceTestCase.class)
public class SentenceTestCaseTest {
}
