/*
 * Writes each parse as a CoNLL-formatted block to an output stream, with a newline after it, and
 * flushes after each parse. Both writeSolution forms produce the same output from the parse alone.
 */
package i2.dependencyparser;

import i2.SolutionWriter;
import i2.util.Configuration;

import java.io.IOException;
import java.io.OutputStream;

public class CoNLLWriter implements SolutionWriter {
    public void writeSolution(Object y, OutputStream os) throws IOException {
        Parse parse = (Parse) y;
        String conll = parse.toCoNLLString(false);
        // Uses the platform's default charset to convert the text to bytes.
        os.write(conll.getBytes());
        os.write("\n".getBytes());
        // Flushing after each parse makes output appear as soon as a sentence is solved.
        os.flush();
    }

    public void writeSolution(Object x, Object y, OutputStream os) throws IOException {
        Sentence sentence = (Sentence) x;
        Parse parse = (Parse) y;
        String conll = parse.toCoNLLString(false);
        os.write(conll.getBytes());
        os.write("\n".getBytes());
        os.flush();
    }

    public void setConfiguration(Configuration configuration) {
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }
}
