/*
 * Tests that FeatureIndexMap gives one index per distinct name, returns the first index when a
 * name is registered again and -1 for an unknown name, and that saving to binary throws
 * UncheckedIOException when every write fails.
 */
package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assume.assumeTrue;

import i2.util.DenseVector;

import java.io.File;
import java.io.UncheckedIOException;

import org.junit.Test;

public class FeatureIndexMapTest {

	@Test
	public void distinctNamesGetDistinctIndicesAndAKnownNameItsOldIndex() {
		FeatureIndexMap map = new FeatureIndexMap();
		int a = map.register("w_h_0=de");
		int b = map.register("p_m_0=N");
		assertNotEquals(a, b);
		assertEquals(a, map.register("w_h_0=de"));
		assertEquals(2, map.size());
		assertEquals(b, map.getIndexForName("p_m_0=N"));
		assertEquals(-1, map.getIndexForName("unknown"));
	}

	/** /dev/full fails every write as a full disk does. */
	@Test(expected = UncheckedIOException.class)
	public void savingToAFullDiskFails() throws Exception {
		// assumeTrue skips the test instead of failing it where the device does not exist.
		assumeTrue(new File("/dev/full").exists());
		FeatureIndexMap map = new FeatureIndexMap();
		map.register("w_h_0=de");
		map.saveToBinary(new DenseVector(1), "/dev/full");
	}
}
