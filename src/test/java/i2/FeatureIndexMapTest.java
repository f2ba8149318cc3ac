package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
}
