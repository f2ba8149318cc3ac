/*
 * Configurable contract that writes a solution, alone or with its input x, to an output stream.
 */
package i2;

import i2.util.Configurable;

import java.io.IOException;
import java.io.OutputStream;

public interface SolutionWriter 
extends Configurable {
	public void writeSolution(Object solution, OutputStream os) throws IOException;
	public void writeSolution(Object x, Object solution, OutputStream os) throws IOException;

}
