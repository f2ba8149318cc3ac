package i2.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import org.junit.Test;

public class ByteVectorClusterFieldReaderTest {

	/**
	 * Three 28-byte fields, one vector each with the value k at index 0, read through a 40-byte
	 * buffer from a stream in three parts, as from concatenated files: the first fill and the
	 * first refill each get fewer bytes from one read than they ask for.
	 */
	@Test
	public void fieldsAreReadWholeFromAStreamThatDeliversInParts() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteVectorClusterFieldWriter writer = new ByteVectorClusterFieldWriter(100, out);
		for (int k = 1; k <= 3; k++) {
			ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(new byte[100], 0, 0, 1);
			field.setHasSingletonClusters(true);
			SparseVector vector = new SparseVector(1);
			// The value k at index 0 tells the three fields apart when read back.
			vector.set(0, k);
			field.addSparseVector(vector);
			field.finish();
			writer.write(field);
		}
		writer.close();
		byte[] bytes = out.toByteArray();
		// Parts are bytes 0 to 19, 20 to 49 and 50 to the end; the 40-byte buffer has to span both
		// part boundaries.
		ByteVectorClusterFieldReader reader = new ByteVectorClusterFieldReader(40, new SequenceInputStream(
				new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 20), new ByteArrayInputStream(bytes, 20, 30)),
				new ByteArrayInputStream(bytes, 50, bytes.length - 50)));
		DenseVector weights = new DenseVector(1);
		// A weight of 1 makes each dot product return k itself.
		weights.set(0, 1);
		for (int k = 1; k <= 3; k++)
			assertEquals(Arrays.toString(new double[] { k }), Arrays.toString(reader.read().dot(weights)));
	}
}
