package i2;

import i2.util.Configurable;

import java.io.FileNotFoundException;
import java.util.Iterator;

/**
 * load data off some format to an iterator over objects
 * in this project, x and y values are loaded via data providers.
 */
public interface DataProvider extends Configurable {
	/**
	 * Loads the whole input as an iterator over objects.
	 */
	public Iterator loadData(String inFile) throws FileNotFoundException;

    /**
     * Restricts loading to the range given by from and to; Evaluator passes Integer.MAX_VALUE as
     * an open upper end.
     */
    public Iterator loadData(String inFile, int from, int to) throws FileNotFoundException;
}
