/*
 * Builds the loaders, writer, solver, scoring functions and averaging rules from a configuration,
 * then runs the solver on each loaded x. It writes each guess and prints one row per example.
 * Unary functions score x, and binary functions compare the gold y with the guess. Running sums of
 * both feed the averages, which divide a binary sum by a unary sum or by the number of examples
 * seen so far. setConfiguration, or the setters, must run before evaluate.
 */
package i2;

import i2.util.Configurable;
import i2.util.Configuration;
import i2.util.Pair;
import i2.util.options.Options;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * second primary component of the I2 architecture: uses a completed I2 model instance to solve
 * the loaded x values, writes each guess and prints the results of the configured unary and
 * binary functions together with the configured averages.
 *
 */
public class Evaluator implements Configurable {
	private Solver solver;
	private DataProvider xLoader;
	private DataProvider yLoader;
	private SolutionWriter writer;
	private Vector<UnaryFunction> unaryFunctions = new Vector<UnaryFunction>();
	private Vector<BinaryFunction> binaryFunctions = new Vector<BinaryFunction>();
	private Vector<String> averagingRulesNames = new Vector<String>();
	/**
	 * arg1 is a 0-based index into unaryFunctions (the denominator) or -1, and arg2 is a 0-based
	 * index into binaryFunctions (the numerator); -1 divides by the count of examples instead.
	 */
	private Vector<Pair<Integer/*denominator*/, Integer/*nominator*/>> averagingRules = new Vector<Pair<Integer, Integer>>();
	private PrintStream log = System.out;
	/**
	 * Double results and all averages are multiplied by this before printing, so 0.853 prints as
	 * 85.300.
	 */
	private double doubleFactor = 100.;

	public void setConfiguration(Configuration configuration) {
		try {
			String xLoaderClass = configuration.getString("xLoader", null);
			// The loaders are optional here, but evaluate(String, ...) needs both. The writer has
			// no default, while the solver defaults to i2.I2Solver.
			if(xLoaderClass!=null) {
				xLoader = (DataProvider) Class.forName(xLoaderClass).getConstructor().newInstance();
				// Each component is configured from the subnode named after its key.
				xLoader.setConfiguration(configuration.node("xLoader"));
			}

            String yLoaderClass = configuration.getString("yLoader", null);
			if(yLoaderClass!=null) {
				yLoader = (DataProvider) Class.forName(yLoaderClass).getConstructor().newInstance();
				yLoader.setConfiguration(configuration.node("yLoader"));
			}

            String writerClass = configuration.getString("writer", null);
			writer = (SolutionWriter) Class.forName(writerClass).getConstructor().newInstance();
			writer.setConfiguration(configuration.node("writer"));

			String solverClass = configuration.getString("solver", "i2.I2Solver");
			solver = (Solver) Class.forName(solverClass).getConstructor().newInstance();
			solver.setConfiguration(configuration.node("solver"));

			// The casts are unchecked, so an instance of the wrong type only shows up when the
			// function is called in evaluate.
			unaryFunctions.addAll((Collection<? extends UnaryFunction>) configuration.node("unary").getInstances());
			binaryFunctions.addAll((Collection<? extends BinaryFunction>) configuration.node("binary").getInstances());

			// rules
			Vector<String> ruleNames = configuration.node("average").getStringValueList();
			Vector<Configuration> ruleConfs = configuration.node("average").getConfigurationList();
			// Rule names and rule configurations are paired by position in the "average" node. For
			// example, denom=2 and nom=1 become unary index 1 and binary index 0.
			for (int i=0; i<ruleConfs.size(); i++) {
                Configuration conf = ruleConfs.elementAt(i);
                String name = ruleNames.elementAt(i);
                // Config indices are 1-based; denom=0, or no denom, gives -1 and selects the
                // per-example average.
                addAveragingRule(name, conf.getInt("denom", 0)-1/*unary, 1-based*/,
						conf.getInt("nom", 0)-1/*binary, 1-based*/);
			}

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}

	public static void main(String[] args) throws IOException {
        String usage = "i2.Evaluator -from=INT -to=INT -conf=< file> <MODELFILE> <INFILE> <OUTPUT> [\n";

		// The three positional arguments read below are the model file, the input file and the
		// output file.
		Options options = new Options(args, 3);
		options.getSet().addOption("conf", Options.Separator.EQUALS, Options.Multiplicity.ONCE);
		options.getSet().addOption("from", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("to", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		options.getSet().addOption("i", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_ONE);
		if(!options.check()) {
            System.out.println(usage);
			System.exit(1);
		}

        String confFile = options.getSet().getOption("conf").getResultValue(0);
        String modelFile = options.getSet().getData().get(0);
		String inFile = options.getSet().getData().get(1);
		String outFile = options.getSet().getData().get(2);

		int sFrom = 0;
        // By default the whole input is evaluated. -i=N takes precedence over from and to and
        // selects one example, so -i=5 gives the range 5 to 6.
        int sTo = Integer.MAX_VALUE;
		if(options.getSet().isSet("from"))
			sFrom = Integer.parseInt(options.getSet().getOption("from").getResultValue(0));
		if(options.getSet().isSet("to"))
			sTo = Integer.parseInt(options.getSet().getOption("to").getResultValue(0));
		if(options.getSet().isSet("i")) {
			sFrom = Integer.parseInt(options.getSet().getOption("i").getResultValue(0));
			sTo = sFrom + 1;
		}

		Evaluator evaluator = new Evaluator();
        Configuration configuration = new Configuration(confFile);
		evaluator.setConfiguration(configuration);
		Configuration modelConf = new Configuration(modelFile);
		Model model = new Model();
		model.setConfiguration(modelConf);
		FileOutputStream os = new FileOutputStream(outFile);
		evaluator.evaluate(inFile, model, os, sFrom, sTo);
		os.close();
	}

	public void evaluate(String inFile, Model model, OutputStream os, int sFrom, int sTo) throws IOException {
		// Both loaders read the same file and range, so x and gold are matched by position. ys
		// must yield at least as many items as xs.
		Iterator xs = xLoader.loadData(inFile, sFrom, sTo);
		Iterator ys = yLoader.loadData(inFile, sFrom, sTo);
		evaluate(xs, ys, model, os, sFrom);
	}

	public void evaluate(Iterator xs, Iterator ys, Model
            model, OutputStream os, int sFrom) throws IOException {
		solver.setModel(model);
		// The sums run across all examples, so each printed average covers every example up to the
		// current one.
		double []unarySums = new double[unaryFunctions.size()];
		Arrays.fill(unarySums, 0.);
		double []binarySums = new double[binaryFunctions.size()];
		Arrays.fill(binarySums, 0.);
		Double[] averages = new Double[averagingRules.size()];
		int iteration = 0;
		while(xs.hasNext()) {
			Object x = xs.next();
			Object gold = ys.next();
			Object guess = solver.solve(x);
			writer.writeSolution(x, guess, os);

			// post-process
			// evaluate each of the configured unary functions on solution
			// evaluate each of the configured binary functions on gold, solution
			// compute each configured average derived from the above

			Number[] unaryResults = new Number[unaryFunctions.size()];
			for (int i=0; i<unaryFunctions.size(); i++) {
                unaryResults[i] = unaryFunctions.get(i).evaluate(x);
				unarySums[i]+=unaryResults[i].doubleValue();
			}

			Number[] binaryResults = new Number[binaryFunctions.size()];
			for (int i=0; i<binaryFunctions.size(); i++) {
                binaryResults[i] = (binaryFunctions.get(i).evaluate(gold, guess));
				binarySums[i]+=binaryResults[i].doubleValue();
			}

			for (int i=0; i<averagingRules.size(); i++) {
                Pair<Integer, Integer> rule = averagingRules.get(i);
                // With a unary denominator, binary sum 7 over unary sum 10 gives 0.7. With -1,
                // binary sum 3 after four examples gives 3/4 = 0.75. A zero unary sum gives
                // Infinity or NaN, not an exception.
                if(rule.getArg1()!=-1)
                    averages[i]=(binarySums[rule.getArg2()]/unarySums[rule.getArg1()]);
                else
                    averages[i]=(binarySums[rule.getArg2()]/(iteration+1));
			}

			// The printed index is the absolute example position, the row offset by sFrom.
			print(iteration+sFrom, unaryResults, binaryResults, averages);
			iteration++;
		}
	}

	private void print(int iteration, Number[] unaryResults, Number[] binaryResults,
			Double[] averages) {
		// The row is the example index in 8 columns, then each result in 12 columns. Integers
		// print as they are and Doubles are scaled by doubleFactor to three decimals. A result of
		// any other Number type is left out of the row.
		StringBuilder format = new StringBuilder("%8d");
		Vector<Number> results = new Vector<Number>(unaryResults.length+binaryResults.length+averages.length);
		results.add(iteration);
		for (Number unaryResult : unaryResults) {
			if(unaryResult instanceof Integer) {
				format.append("%12d");
				results.add(unaryResult);
			} else	if(unaryResult instanceof Double) {
				format.append("%12.3f");
				results.add(unaryResult.doubleValue()*doubleFactor);
			}
		}
		for (Number binaryResult : binaryResults) {
			if(binaryResult instanceof Integer) {
				format.append("%12d");
				results.add(binaryResult);
			} else	if(binaryResult instanceof Double) {
				format.append("%12.3f");
				results.add(binaryResult.doubleValue()*doubleFactor);
			}
		}
		for (int i=0; i<averages.length; i++) {
			format.append("%12.3f");
			// Every average is filled in on each pass, so none are null here.
			results.add(averages[i]*doubleFactor);
		}
		Object[] numbers = results.toArray(new Object[results.size()]);
		log.printf(format.toString(), numbers);
		log.println();
	}

    /**
     * Unlike the configuration values, these indices are already 0-based; -1 as the denominator
     * selects the per-example average.
     */
    public void addAveragingRule(String name, int indexOfDenominator, int indexOfNominator) {
		averagingRulesNames.add(name);
		averagingRules.add(new Pair(indexOfDenominator, indexOfNominator));
	}
	public void addUnaryFunction(UnaryFunction function) {
		unaryFunctions.add(function);
	}
	public void addBinaryFunction(BinaryFunction function) {
		binaryFunctions.add(function);
	}

	/**
	 * These accessors let a caller build an evaluator in code instead of through setConfiguration.
	 */
	public Solver getSolver() {
		return solver;
	}

	public void setSolver(Solver solver) {
		this.solver = solver;
	}

	public DataProvider getxLoader() {
		return xLoader;
	}

	public void setxLoader(DataProvider xLoader) {
		this.xLoader = xLoader;
	}

	public DataProvider getyLoader() {
		return yLoader;
	}

	public void setyLoader(DataProvider yLoader) {
		this.yLoader = yLoader;
	}

	public SolutionWriter getWriter() {
		return writer;
	}

	public void setWriter(SolutionWriter writer) {
		this.writer = writer;
	}
}
