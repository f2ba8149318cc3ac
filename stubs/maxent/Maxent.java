// Stands in for the external maxent command-line trainer that
// thebeast.applications.deepfried.MaxentWrapper runs. Events are lines "label feat1 feat2 ...".
//   train:   maxent -m<model> <events>                 (model path attached to -m)
//   predict: maxent -p -m<model> -o <out> <events>     (the first token of each line is dropped;
//            <out> gets the predicted label, one line per event)
// Training is handed to OpenNLP maxent (GIS, 100 iterations, cutoff 0).

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;

import opennlp.maxent.GIS;
import opennlp.model.FileEventStream;
import opennlp.model.GenericModelReader;
import opennlp.model.GenericModelWriter;
import opennlp.model.MaxentModel;

public class Maxent {

  public static void main(String[] args) throws Exception {
    boolean predict = false;
    String model = null, out = null, events = null;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-p")) predict = true;
      else if (args[i].startsWith("-m")) model = args[i].length() > 2 ? args[i].substring(2) : args[++i];
      else if (args[i].equals("-o")) out = args[++i];
      else events = args[i];
    }
    GIS.PRINT_MESSAGES = false;
    if (!predict) {
      new GenericModelWriter(GIS.trainModel(new FileEventStream(events), 100, 0), new File(model)).persist();
      return;
    }
    MaxentModel maxent = new GenericModelReader(new File(model)).getModel();
    BufferedReader reader = new BufferedReader(new FileReader(events));
    PrintStream result = new PrintStream(out);
    String line;
    while ((line = reader.readLine()) != null) {
      String[] tokens = line.trim().split("\\s+");
      result.println(maxent.getBestOutcome(maxent.eval(Arrays.copyOfRange(tokens, 1, tokens.length))));
    }
    result.close();
  }
}
