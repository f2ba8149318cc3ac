/*
 * Runs k-fold cross-validation of an external maxent program over a file with one example per
 * line. For each fold it writes the training and test lines to fixed files under /tmp, runs the
 * program once to train a model and once to predict, and compares each prediction line with the
 * label at the start of the matching test line. Confusion counts build up in four fields across
 * folds, and crossfold writes accuracy, precision, recall and F1 from them to /tmp/result.
 */
package thebeast.applications.deepfried;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

public class MaxentWrapper {

    // The maxent trainer to run; set with -Dmaxent=<path> (stubs/maxent/maxent stands in for it).
    String executable = System.getProperty("maxent", "/home/someuser/data/lll/maxent/maxent");

    /**
     * These counts are never reset, so they add up across folds and across repeated crossfold
     * calls on one instance.
     */
    double tp = 0.0;
    double fp = 0.0;
    double tn = 0.0;
    double fn = 0.0;

    public void crossfold(int folds, String file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        LinkedList<String> data = new LinkedList<String>();
        String read;
        while ((read = reader.readLine()) != null)
            data.add(read);
        reader.close();

        List<String> testFold = null;
        List<String> trainFold = null;
        

        int foldSize = data.size() / folds;
        for (int fold = 0; fold < folds; ++fold) {
            testFold = data.subList(fold * foldSize, (fold + 1) * foldSize);
            trainFold = new LinkedList<String>();
            // The training set is everything before and after the test slice, copied into a new
            // list that does not depend on the subList views.
            if (fold > 0) trainFold.addAll(data.subList(0, fold * foldSize));
            trainFold.addAll(data.subList((fold + 1) * foldSize, data.size()));

            write(trainFold, "/tmp/train");
            write(testFold, "/tmp/test");

            String params = " -m/tmp/model.mxt " +
                    "/tmp/train";
            System.out.print("Calling maxent...");
            try {
                Process p = Runtime.getRuntime().exec(executable + params);
                // waitFor makes training finish before prediction starts, so the prediction run
                // reads the model just written.
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            params = " -p -m/tmp/model.mxt " +
                    "-o /tmp/out " +
                    "/tmp/test";
            try {
                Process p = Runtime.getRuntime().exec(executable + params);
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.out.println("done");

            evaluate("/tmp/test", "/tmp/out");
        }

        PrintStream result = new PrintStream("/tmp/result");
        double total = tp + tn + fn + fp;
        result.println("Accuracy = " + (tp + tn) / total);
        // When no prediction was true, tp + fp is 0 and precision becomes NaN under double
        // division.
        double precision = tp / (tp + fp);
        result.println("Precision = " + precision);
        double recall = tp / (tp + fn);
        result.println("Recall = " + recall);
        result.println("F1 = " + 2 * recall * precision / (recall + precision));
    }

    private void evaluate(String test, String out) throws IOException {
        BufferedReader readerTest = new BufferedReader(new FileReader(test));
        BufferedReader readerPredicted = new BufferedReader(new FileReader(out));

        String lineTest;
        while ((lineTest = readerTest.readLine()) != null) {
            String predicted = readerPredicted.readLine();
            // The gold label is the text before the first space, and a test line without a space
            // makes substring throw.
            String truth = lineTest.substring(0, lineTest.indexOf(' '));
            if (truth.equals("true") && predicted.equals("true"))
                tp += 1.0;
            if (truth.equals("true") && predicted.equals("false"))
                fn += 1.0;
            if (truth.equals("false") && predicted.equals("true"))
                fp += 1.0;
            if (truth.equals("false") && predicted.equals("false"))
                tn += 1.0;
        }
        readerTest.close();
        readerPredicted.close();
    }

    protected void write(List<String> data, String file) throws FileNotFoundException {
        PrintStream out = new PrintStream(file);
        for (String s : data)
            out.println(s);
        out.close();
    }
}
