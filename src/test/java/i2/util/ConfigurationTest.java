/*
 * Tests Configuration: reading a properties file, creating the Configurable a key names and
 * handing it the keys under that prefix, and falling back to a default for a missing key. It also
 * checks that a sorted save and reload keeps backslashes in values and ':' and '=' in keys.
 */
package i2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class ConfigurationTest {

	/** A component as the mains load them: public, no-argument, configured by its subtree. */
	public static class Component implements Configurable {
		/**
		 * Left package-private so the test can read the subtree the instance was given.
		 */
		Configuration configuration;

		public void setConfiguration(Configuration configuration) {
			this.configuration = configuration;
		}

		public Configuration getConfiguration() {
			return configuration;
		}
	}

	@Test
	public void readsAPropertiesFileAndCreatesTheNamedClassWithItsSubtree() throws Exception {
		File file = File.createTempFile("config", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		// The key solver names the class, and solver.timeout and solver.inner.name fall under it;
		// the spaces around '=' must not reach the values.
		writer.write("# a comment\nsolver=" + Component.class.getName()
				+ "\nsolver.timeout = 7\nsolver.inner.name=x\n");
		writer.close();

		Configuration configuration = new Configuration(file.getPath());
		// The instance gets the keys with the "solver." prefix stripped, so they are read as
		// timeout and inner.name.
		Configurable instance = configuration.getInstance("solver", null);
		assertTrue(instance instanceof Component);
		Configuration sub = ((Component) instance).configuration;
		assertEquals(7, sub.getInt("timeout", -1));
		assertEquals("x", sub.getString("inner.name"));
		// A key that is absent returns the supplied default, here 3.
		assertEquals(3, configuration.getInt("missing", 3));
	}

	@Test
	public void saveSortedKeepsBackslashesAndSeparatorsInKeys() throws Exception {
		File file = File.createTempFile("config", ".properties");
		file.deleteOnExit();
		Configuration configuration = new Configuration();
		// Backslash is the escape character of the properties format, so saving must escape it for
		// the value to read back unchanged.
		configuration.setString("weights", "C:\\models\\new.local");
		// In the properties format both ':' and '=' end a key unless escaped; this key holds both.
		configuration.setString("label:a=b", "x");
		configuration.saveSorted(file.getPath());

		Configuration loaded = new Configuration(file.getPath());
		assertEquals("C:\\models\\new.local", loaded.getString("weights"));
		assertEquals("x", loaded.getString("label:a=b"));
	}
}
