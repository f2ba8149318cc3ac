package i2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ObjectStreamBasedIteratorTest {

	/** An object followed by an entry that is not an object: the iterator fails, not repeats. */
	@Test(expected = RuntimeException.class)
	public void aReadErrorOtherThanTheEndReachesTheCaller() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject("a");
		// Raw int data where readObject expects an object makes it throw OptionalDataException.
		out.writeInt(7);
		out.close();
		ObjectStreamBasedIterator<String> iterator = new ObjectStreamBasedIterator<String>(
				new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The bound 3 ends the loop if the iterator keeps returning "a" instead of throwing.
		for (int i = 0; i < 3 && iterator.hasNext(); i++)
			iterator.next();
	}
}
