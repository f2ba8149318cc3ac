package i2;

import i2.dependencyparser.ChuLiuEdmondsSolver;
import i2.util.BPMPDSolver;
import i2.util.ByteBasedVectorClusterField;
import i2.util.ByteVectorClusterFieldReader;
import i2.util.ByteVectorClusterFieldWriter;
import i2.util.Configuration;
import i2.util.DenseVector;
import i2.util.SparseVector;
import i2.util.Stopwatch;
import i2.util.options.Options;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class implements an online large margin training procedure over multiple iteration passes.
 * Each training instance yields one quadratic programming step on the difference between the
 * gold and the best predicted solution.
 * Additionally, this class uses separate local and global weights.
 */

public class OnlineLearner {
	
	private HashMap<String, Integer> featureIndices;
	private String[] labelList;
	
	/** solver with learned weights */
	private Solver productionSolver = new I2Solver();
	/** solver used during the burn-in iterations */
	private Solver burnInSolver = new ChuLiuEdmondsSolver();
	/** either productionSolver or burnInSolver depending on burnIn parameter */
	private Solver solver;
	
	/** local feature weights */
	private DenseVector w_local;
	/** global feature weights */
	private DenseVector w_global;
	
	/** global feature extractor */
	private BaseGlobalFeatureExtractor baseGlobalExtractor;
	/** incremental global feature extractor */
	private IncrementalGlobalFeatureExtractor incGlobalExtractor;
	
	/** local feature extractor */
	private LocalFeatureExtractor localExtractor;
	
	/** number of processed instances after which a progress line is finished */
	private int maxChunkSize = 500;

	/** global fev index map */
	private FeatureIndexMap globalMap;
	/** local fev index map */
	private FeatureIndexMap localMap;
	
	/*
	 * Exposed Parameters
	 */
	
	/** file for the featureVectorCache */
	private String fvaFile = "/tmp/f_local.oos";
	
	/** stream where console output "log" is written to */
	private PrintStream log = System.out;
	
	/** size of the byte buffer for reading and writing local feature vectors */
	private int buffersize = 3000000;
	
	/** number of iterations during training */
	private int maxIterations = 10;
	
	/** determines whether the vectors have to be averaged */
	private boolean averaging = true;
	
	/** number of burn-in iterations where local weights are being learned */
	private int burnIn = 0;
	
	/** loss function */
	private LossFunction lossFunction;
	
	/** x loader */
	private DataProvider xLoader;
	/** y loader */
	private DataProvider yLoader;
	
	/** training data */
	private String trainingFile;
	
	/** 
	 * determines, whether an existing feature vector cache is used
	 * this is the case when training from the same data (but with 
	 * different parameters) over and over again 
	 */
	private boolean useExistingFeatureVectorArray;
	
	/** model configuration file */
	private String modelFile;
	
	/** is a second model used as a burnInModel */
	private boolean useBurnInModelFile;
	/** *.model file for the burn-in phase */
	private String burnInFile;

	private int from = 0;
	private int to = Integer.MAX_VALUE;
	
	/************************************************************************
	 * Public methods, getset
	 ***********************************************************************/
	
	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public boolean isUseBurnInModelFile() {
		return useBurnInModelFile;
	}

	public void setUseBurnInModelFile(boolean useBurnInModelFile) {
		this.useBurnInModelFile = useBurnInModelFile;
	}

	public String getBurnInFile() {
		return burnInFile;
	}

	public void setBurnInFile(String burnInFile) {
		this.burnInFile = burnInFile;
	}

	public String getModelFile() {
		return modelFile;
	}

	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}

	public boolean isUseExistingFeatureVectorArray() {
		return useExistingFeatureVectorArray;
	}

	public void setUseExistingFeatureVectorArray(
			boolean useExistingFeatureVectorArray) {
		this.useExistingFeatureVectorArray = useExistingFeatureVectorArray;
	}

	public void setTrainingFile(String trainingFile) {
		this.trainingFile = trainingFile;
	}

	public String getFvaFile() {
		return fvaFile;
	}

	public void setFvaFile(String fvaFile) {
		this.fvaFile = fvaFile;
	}

	public Solver getBurnInSolver() {
		return burnInSolver;
	}

	public void setBurnInSolver(Solver burnInSolver) {
		this.burnInSolver = burnInSolver;
	}
	
	public boolean isAveraging() {
		return averaging;
	}

	public void setAveraging(boolean averaging) {
		this.averaging = averaging;
	}

	public int getBuffersize() {
		return buffersize;
	}

	public void setBuffersize(int buffersize) {
		this.buffersize = buffersize;
	}

	public PrintStream getLog() {
		return log;
	}

	public void setLog(PrintStream log) {
		this.log = log;
	}

	public int getMaxIterations() {
		return maxIterations;
	}

	public void setMaxIterations(int maxIterations) {
		this.maxIterations = maxIterations;
	}

	public int getBurnIn() {
		return burnIn;
	}

	public void setBurnIn(int burnIn) {
		this.burnIn = burnIn;
	}

	public void setProductionSolver(Solver productionSolver) {
		this.productionSolver = productionSolver;
	}

	/**
	 * Set the configuration parameters like the loss function's.
	 * Creates new objects and costly operations allowed! 
	 * @param preferences
	 */
	public void setConfiguration(Configuration preferences) {
		// These defaults match the field initializers, so a missing key leaves the behaviour
		// unchanged.
		maxIterations = preferences.getInt("maxIter", 10);
		burnIn = preferences.getInt("burnIn", 0);
		buffersize = preferences.getInt("bufferSize", 3000000);
		averaging = preferences.getBoolean("averaging", true);

		// productionSolver and lossFunction are required. The loaders and burnInSolver are
		// optional, and train(String, Model) needs both loaders. Any reflection or configuration
		// failure is rethrown as RuntimeException.
		try {
			// Instantiate solvers
			String productionSolverClass = preferences.getString("productionSolver", null);
			if (productionSolverClass == null) throw new IllegalArgumentException("Learner needs a production solver");
			productionSolver = (Solver) Class.forName(productionSolverClass).getConstructor().newInstance();
			productionSolver.setConfiguration(preferences.node("productionSolver"));

			String burnInSolverClass = preferences.getString("burnInSolver", null); 
			if (burnInSolverClass != null) {
				burnInSolver = (Solver) Class.forName(burnInSolverClass).getConstructor().newInstance();
				burnInSolver.setConfiguration(preferences.node("burnInSolver"));
			}

			// Instantiate loss function
			String lossFunctionClass = preferences.getString("lossFunction", null);
			if (lossFunctionClass == null) throw new IllegalArgumentException("Learner needs a lossFunction");
			lossFunction = (LossFunction) Class.forName(lossFunctionClass).getConstructor().newInstance();
			lossFunction.setConfiguration(preferences.node("lossFunction"));
			
			// Instantiate x and y loaders
			String xLoaderClass = preferences.getString("xLoader", null);
			if (xLoaderClass != null) {
				xLoader = (DataProvider) Class.forName(xLoaderClass).getConstructor().newInstance();
				xLoader.setConfiguration(preferences.node("xLoader"));
			}
			
			String yLoaderClass = preferences.getString("yLoader", null);
			if (yLoaderClass != null) {
				yLoader = (DataProvider) Class.forName(yLoaderClass).getConstructor().newInstance();
				yLoader.setConfiguration(preferences.node("yLoader"));
			}
		} catch (Exception e) {
			throw new RuntimeException("Problem when configurating", e);
		}
	}
	
	/************************************************************************
	 * Main Method
	 ***********************************************************************/
	
	public static void main(String[] args) throws IOException {
		String usage = "i2.OnlineLearner -model=< file> -conf=< file> -cached -fva=<FEATUREVECTORS> <TRAINFILE> <OUTPUTMODELFILE> [\n";
		
		Options options = new Options(args, 2);
		options.getSet().addOption("model", Options.Separator.EQUALS, Options.Multiplicity.ONCE);
		options.getSet().addOption("conf", Options.Separator.EQUALS, Options.Multiplicity.ONCE);
		options.getSet().addOption("fva", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("burnIn", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("iterations", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("from", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("to", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("text", Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("cached", Options.Multiplicity.ZERO_OR_MORE);
		options.getSet().addOption("burnInModel", Options.Separator.EQUALS, Options.Multiplicity.ZERO_OR_MORE);
		
		if (!options.check()) {
			System.out.println(usage);
			System.exit(1);
		}

		options.getSet().isSet("text");
		String modelFile = options.getSet().getOption("model").getResultValue(0);
		String confFile = options.getSet().getOption("conf").getResultValue(0);
		String fvaFile = options.getSet().getOption("fva").getResultValue(0);
		String burnInFile = null;
		if (options.getSet().isSet("burnInModel")) {
			burnInFile = options.getSet().getOption("burnInModel").getResultValue(0);
		}
		String dataFile = options.getSet().getData().get(0);
		String modelOutput = options.getSet().getData().get(1);

		// Read model configuration information
		Configuration modelConf = new Configuration(modelFile);

		Model model = new Model();
		model.setConfiguration(modelConf);

		// Read trainer configuration information
		Configuration trainConf = new Configuration(confFile);
		
		OnlineLearner learner = new OnlineLearner();
		learner.setConfiguration(trainConf);

		// Command-line values override those read by setConfiguration, so they must be applied
		// after it.
		if (options.getSet().isSet("burnIn")) {
			learner.setBurnIn(Integer.parseInt(options.getSet().getOption("burnIn").getResultValue(0)));
		}
		if (options.getSet().isSet("iterations")) {
			learner.setMaxIterations(Integer.parseInt(options.getSet().getOption("iterations").getResultValue(0)));
		}
		if (options.getSet().isSet("from")) {
			learner.setFrom(Integer.parseInt(options.getSet().getOption("from").getResultValue(0)));
		}
		if (options.getSet().isSet("to")) {
			learner.setTo(Integer.parseInt(options.getSet().getOption("to").getResultValue(0)));
		}
		learner.setFvaFile(fvaFile);
		learner.setBurnInFile(burnInFile);
		learner.setUseExistingFeatureVectorArray(options.getSet().isSet("cached"));
		learner.setUseBurnInModelFile(burnInFile != null);
		learner.setModelFile(modelFile);
		
		// Start the training process
		learner.train(dataFile,model);
		
        // Set weights to backing files
        String globalFile = modelOutput + ".global";
        // The weight file names are stored in the model before saving, so the saved configuration
        // refers to them.
        model.setGlobalWeightFile(globalFile);
        String localFile = modelOutput + ".local";
        ((LinearLocalWeightProvider) model.getLocalWeightProvider()).setLocalWeightFile(localFile);

        DenseVector localWeights = ((LinearLocalWeightProvider) model.getLocalWeightProvider()).getWeights();
        FeatureIndexMap localMap = ((LinearLocalWeightProvider) model.getLocalWeightProvider()).getFeatureMap();

        localMap.saveToBinary(localWeights, localFile);

        DenseVector globalWeights = model.getGlobalWeightVector();
        FeatureIndexMap globalMap = model.getGlobalfeatureMap();

        globalMap.saveToBinary(globalWeights, globalFile);

        // Save configuration information
        Configuration trainedModel = model.getConfiguration();
        // The configuration is written last, after both weight files exist.
        trainedModel.saveSorted(modelOutput);
	}
	
	/************************************************************************
	 * Training
	 ***********************************************************************/
	
	public synchronized Model train(String trainingFile, Model model) throws FileNotFoundException {
		this.trainingFile = trainingFile;
		
		xLoader.loadData(trainingFile);
		yLoader.loadData(trainingFile);
		
		return train(xLoader, yLoader, model, lossFunction);
	}
	
	/**
	 * Trains the model with the specified domain and feature extractors and loss function.
	 * @param xs
	 * @param ys
	 * @param model
	 * @param lossFunction
	 * @return the trained model; an I/O error is rethrown as RuntimeException
	 */
	public synchronized Model train(DataProvider xs, DataProvider ys, Model model, LossFunction lossFunction) {	
		// IOException from the cache file ends training with a RuntimeException. Other exceptions
		// propagate.
		try {
			printVerboseInit(model);
			
			// preprocessing: register local/global features and precalculate local fevs
			preprocess(xs, ys, model);
			
			LinearLocalWeightProvider linearLocalWeightProvider = (LinearLocalWeightProvider) model.getLocalWeightProvider();
			linearLocalWeightProvider.setUseCache(true);
			linearLocalWeightProvider.setUseProvidedField(true);
			
			baseGlobalExtractor = model.getBaseGlobalFeatureExtractor();
			incGlobalExtractor = model.getIncrementalGlobalFeatureExtractor();
			localExtractor = linearLocalWeightProvider.getExtractor();

			// weight vectors, which will remain for the lifetime of this method!
			w_local = new DenseVector(localMap.size());
			w_global = new DenseVector(globalMap.size());
			
			DenseVector v_local = new DenseVector(localMap.size());
			DenseVector v_global = new DenseVector(globalMap.size());
			
			productionSolver.setModel(model);
			burnInSolver.setModel(model);
			productionSolver.setLog(getLog());
			
			log.println("Beginning Online Learning");
			log.println("iteration   instance         loss      avg loss");
			log.println("=========================");
			long time = System.currentTimeMillis();

			// A GC runs before the timed loop so the collection phase's garbage does not distort
			// the timings.
			System.gc();
			
			int sentenceCount = 0;
			
			int i; // starting iteration
			
			// With a burn-in model the burn-in iterations are skipped. Its local map and weights
			// replace the fresh ones, and v_local is resized to match.
			if (useBurnInModelFile) {
				i = burnIn;
				
				Configuration conf = new Configuration(burnInFile);
				
				model.setOnlyLocalConfiguration(conf);
				
				linearLocalWeightProvider = (LinearLocalWeightProvider) model.getLocalWeightProvider();
				linearLocalWeightProvider.setUseCache(true);
				linearLocalWeightProvider.setUseProvidedField(true);
				localMap = linearLocalWeightProvider.getFeatureMap();
				
				w_local = linearLocalWeightProvider.getWeights();
				v_local = new DenseVector(localMap.size());
			} else {
				i = 0;
			}
			
			
			for (;i < maxIterations; i++) {
				// Iterations below burnIn use burnInSolver and local-only updates. Later ones use
				// productionSolver with both weight sets.
				if (i < burnIn) {
					solver = burnInSolver;
				} else {
					solver = productionSolver;
				}
				
				// average loss over all training instances
				double lossSum = 0;
				// iterate training instances
				FileInputStream fvaStream = new FileInputStream(fvaFile);
				ByteVectorClusterFieldReader fieldReader = new ByteVectorClusterFieldReader(buffersize, fvaStream);
				Iterator x_iter = xs.loadData(trainingFile, from, to);
				// Should always have the same size as x_iter
				Iterator y_iter = ys.loadData(trainingFile, from, to);
				int count = 0;
			
				Stopwatch timer = new Stopwatch();
				
				while (x_iter.hasNext()) {
					Object x = x_iter.next();
					
					ILPProblem problem = model.getDomainAdaptor().getILPProblem(x);
					
					Object y = y_iter.next();
		
					// set weights in solver object		
					model.setGlobalWeightVector(w_global);
					linearLocalWeightProvider.setWeights(w_local);		
					// The extractor cache holds data for the previous instance, so it is cleared
					// before the new field is precalculated.
					linearLocalWeightProvider.getExtractor().resetCache();
					
					// The cache file is read one field per instance, in the order preprocess wrote
					// it. The loaders must yield the same instances in the same order with the
					// same from/to, or features get paired with the wrong instance.
					ByteBasedVectorClusterField field = fieldReader.read();
					
					// Precalculation has to run before solveProblem, because the solver scores
					// with the local values taken from this field.
					linearLocalWeightProvider.precalculate(problem, field);
					
					timer.start();
					final Object bestY = solver.solveProblem(problem);
					
					timer.stop();
					long solvingTime = timer.toValue();
					
					// calculate feature vectors of the golden solution
					SparseVector f_local_g = linearLocalWeightProvider.getExtractor().getCummulativeFeatureVector(x, y);

					// calculate feature vector of the best solution
					SparseVector f_local_b = linearLocalWeightProvider.getExtractor().getCummulativeFeatureVector(x, bestY);
						
					SparseVector f_global_b = new SparseVector(globalMap.size());
					f_global_b.add((baseGlobalExtractor.getFeatureVector(x, bestY)).add(incGlobalExtractor.getFeatureVector(x, bestY)));

					// calculate feature vector of the golden solution
					SparseVector f_global_g = model.getIncrementalGlobalFeatureExtractor().getFeatureVector(x, y);
					f_global_g.add(model.getBaseGlobalFeatureExtractor().getFeatureVector(x, y));
					
					// calculate loss of the best solution
					double loss = lossFunction.getLoss(y, bestY);
					lossSum += loss;
					
					// perform learning step
					int code;
					
					timer.start();
					if (i < burnIn) {
						// During burn-in the global part is empty (size 0 vectors), so the QP has
						// only local variables and w_global is left alone.
						code = solveQP(f_local_g, new SparseVector(0), f_local_b, new SparseVector(0), loss, w_local, new DenseVector(0), new double[1]);
					} else {
						// This call changes w_local and w_global in place. That is why they are
						// handed to the model again at the start of each instance.
						code = solveQP(f_local_g, f_global_g, f_local_b, f_global_b, loss, w_local, w_global, new double[1]);
					}

					timer.stop();
					long qpTime = timer.toValue();
					
					// The running sums gather weights only after burn-in, once per instance.
					if (averaging && i >= burnIn) {
						v_local.add(w_local);
						v_global.add(w_global);
					}
					
					// show verbose loss
					double avgLoss = lossSum / (count + 1.0);
					log.printf("%12d%12d%12d%12.2f%12.2f%12d%12d\n", i, count, code, loss, avgLoss, 
							solvingTime, qpTime);
				
					count++;
				}
				fvaStream.close();
				
				sentenceCount = count;
			}
			
			// The sums are divided by (maxIterations - burnIn) * sentenceCount, the number of summed
			// vectors. Example: 10 iterations, burnIn 2 and 500 sentences give a factor of 1/4000.
			// With no iteration after burn-in nothing is summed and the last weights are kept.
			if (averaging && maxIterations > burnIn) {
				v_local.scale(1.0 / ((double) (maxIterations - burnIn) * sentenceCount));
				v_global.scale(1.0 / ((double) (maxIterations - burnIn) * sentenceCount));
				model.setGlobalWeightVector(v_global);
				linearLocalWeightProvider.setWeights(v_local);
			} else {
				model.setGlobalWeightVector(w_global);
				linearLocalWeightProvider.setWeights(w_local);
			}
				
			model.setGlobalfeatureMap(globalMap);
			linearLocalWeightProvider.setFeatureMap(localMap);
			linearLocalWeightProvider.setUseCache(true);
			// After training, local features come from the extractor again, not from the cache
			// file.
			linearLocalWeightProvider.setUseProvidedField(false);
			
			long duration = System.currentTimeMillis() - time;
			
			log.println("duration = " + duration);
			
			return model;
		} catch (IOException e) {
			throw new RuntimeException("Problem when training", e);
		}
	}
	
	private void printVerboseInit(Model model) {

		log.println("Large Margin Learner v0.2");
		log.println("Local weight provider:        " + model.getLocalWeightProvider().getClass().getName());
		if (model.getLocalWeightProvider() instanceof LinearLocalWeightProvider) {
			log.print("Local extractor:              ");
			log.println(((LinearLocalWeightProvider) model.getLocalWeightProvider()).getExtractor().getClass().getName());
		}
		
		log.println("Global base extractor:        " + model.getBaseGlobalFeatureExtractor().getClass().getName());
		if (model.getBaseGlobalFeatureExtractor() instanceof BaseGlobalFeatureExtractorCollection) {
			BaseGlobalFeatureExtractorCollection collection = (BaseGlobalFeatureExtractorCollection)model.getBaseGlobalFeatureExtractor();
			if (collection.getExtractors().iterator().hasNext()) {
				log.println(" uses: ");
			}
			for (BaseGlobalFeatureExtractor baseExtractor : collection.getExtractors()) {
				log.println("- " + baseExtractor.getClass().getName());
			}
		}
		log.println("Global Incremental extractor: " +
				model.getIncrementalGlobalFeatureExtractor().getClass().getName());
		if (model.getIncrementalGlobalFeatureExtractor() instanceof IncrementalGlobalFeatureExtractorCollection) {
			IncrementalGlobalFeatureExtractorCollection collection = (IncrementalGlobalFeatureExtractorCollection)model.getIncrementalGlobalFeatureExtractor();
			if (collection.getExtractors().iterator().hasNext()) {
				log.println(" uses: ");
			}
			for (IncrementalGlobalFeatureExtractor baseExtractor : collection.getExtractors()) {
				log.println("- " + baseExtractor.getClass().getName());
			}		
		}

		// These lines go to System.out, not to log.
		System.out.println("maxIterations   = " + maxIterations);
		System.out.println("averaging       = " + averaging);
		System.out.println("burnIn          = " + burnIn);
	}
	
	/**
	 * Solves quadratic programming problem.
	 * @param f_local_g local feature vector of gold solution
	 * @param f_global_g global feature vector of gold solution
	 * @param f_local_b local feature vector of best predicted solution
	 * @param f_global_b global feature vector of best predicted solution
	 * @param loss loss for perdiction
	 * @param w_local local weight vector
	 * @param w_global global weight vector
	 * @param d_opt receives the optimal objective value
	 * @return return code of the solver
	 */
	private int solveQP(SparseVector f_local_g, SparseVector f_global_g, SparseVector f_local_b, SparseVector f_global_b, double loss, DenseVector w_local, DenseVector w_global, double d_opt[]) {
		/*
		 * Create delta vector
		 */
		SparseVector delta_local = new SparseVector(f_local_g);
		delta_local.add(-1, f_local_b);

		SparseVector delta_global = new SparseVector(f_global_g);
		delta_global.add(-1, f_global_b);
		
		/*
		 * Starting here, delta_local and delta_global should be used in contrast to f_local_*
		 */
		
		int n_global = delta_global.getUsed();
		int n_local = delta_local.getUsed();
		
		double[] delta = new double[n_global + n_local];
		int[] indices = new int[delta.length];
		double weights[] = new double[delta.length];
		
		int j = 0;
		for (int index : delta_global.getIndices()) {
			delta[j] = delta_global.get(index);
			weights[j] = w_global.get(index);
			indices[j] = index;
			j++;
		}
		for (int index : delta_local.getIndices()) {
			delta[j] = delta_local.get(index);
			weights[j] = w_local.get(index);
			indices[j] = index;
			j++;
		}
		
		
		// number of variables
		int n = delta.length;
		
		// number of constraints
		int m = 1;
		
		// Create array for: c - 2 * w'Q
		double[] linear = new double[n];
		// Q is the diagonal 2*I, so the objective x'x - 2w'x equals ||x - w||^2 minus a constant.
		// The solver therefore looks for the weights closest to the current ones that meet the
		// margin constraint.
		for (int i = 0; i < n; i++) {
			linear[i] = -2.0 * weights[i];
		}
		
		// nonzeros in Q = all weights -> n
		int[] nonzerosInQ_ = new int[n];
		double[] nonzeroValuesQ_ = new double[n];
		int[] indexValuesQ_ = new int[n];
		Arrays.fill(nonzerosInQ_, 1);
		Arrays.fill(nonzeroValuesQ_, 2.0);
		for (int i = 0; i < n; i++) {
			// The solver takes 1-based row indices, so column i of Q has its single entry on
			// diagonal row i+1.
			indexValuesQ_[i] = i + 1;
		}
		
		// A has one row, delta'. Columns whose delta is zero get no entry, so anz can be smaller
		// than n.
		int[] nonzerosInA_ = new int[n];
		int anz = 0;
		for (int i = 0; i < n; i++) {
			boolean nonzero = delta[i] != 0;
			nonzerosInA_[i] = nonzero ? 1 : 0;
			if (nonzero) {
				anz++;
			}
		}
		
		int[] indexValuesA_ = new int[anz];
		// Every nonzero in A sits in row 1, the only constraint row.
		Arrays.fill(indexValuesA_, 1);
		
		// copy nonzero values of delta
		double[] nonzeroValuesA_ = new double[anz];
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (nonzerosInA_[i] == 1) {
				nonzeroValuesA_[k++] = delta[i];
			}
		}
		
		// 1E31 stands in for infinity, so the weight variables have no bounds.
		double bigValue = 1E31;
		// lb
		double[] lb = new double[n + m];
		// ub
		double[] ub = new double[n + m];
		
		// fill first n by -bigValue (ignore x in opt sol)
		Arrays.fill(lb, 0, n, -bigValue);
		
		// n'th value by loss (constraint: w'(x_g - x_b) - slack >= L(y,y')
		lb[n] = loss;
		
		// fill first n + 1 by bigValue -> slack var. doesn't have an upper bound!
		Arrays.fill(ub, 0, n + 1, bigValue);

		double b[] = new double[1];
		b[0] = 0;
		
		// BPMPDSolver is set up through static setters, so every call overwrites the previous
		// problem. Concurrent calls on another learner would share this state.
		BPMPDSolver.setMemSize(0);
		BPMPDSolver.setNumberOfVariables(n);
		BPMPDSolver.setNumberOfRowsInA(m);
		BPMPDSolver.setNumberOfQuadraticVariables(n);
		BPMPDSolver.setNumberOfNonzerosInA(anz);
		BPMPDSolver.setNumberOfNonzerosInQ(n);
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfA(nonzerosInA_);
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfQ(nonzerosInQ_);
		BPMPDSolver.setIndexValuesForA(indexValuesA_);
		BPMPDSolver.setIndexValuesForQ(indexValuesQ_);
		BPMPDSolver.setNonzeroValuesForA(nonzeroValuesA_);
		BPMPDSolver.setNonzeroValuesForQ(nonzeroValuesQ_);
		BPMPDSolver.setLowerBoundsForVariables(lb);
		BPMPDSolver.setUpperBoundsForVariables(ub);
		BPMPDSolver.setObjectiveFunction(linear);
		BPMPDSolver.setRightHandSide(b);
		
		double[] opt_sol = new double[n + m];
		
		int code = BPMPDSolver.solve(opt_sol, d_opt);
		
		// Only coordinates that appear in delta are written back. All other weights keep their
		// values, and the update happens in place on the caller's vectors.
		for (int i = 0; i < n_global; i++) {
			w_global.set(indices[i], opt_sol[i]);
		}
		for (int i = n_global; i < n_global + n_local; i++) {
			w_local.set(indices[i], opt_sol[i]);
		}

		return code;
	}
	
	private void preprocess(DataProvider dpx, DataProvider dpy, Model model) {
		LinearLocalWeightProvider linearLocalWeightProvider = (LinearLocalWeightProvider) model.getLocalWeightProvider();
		
		Stopwatch timer = new Stopwatch();
		
		try {
			Iterator x = dpx.loadData(trainingFile, from, to);
			Iterator y = dpy.loadData(trainingFile, from, to);
	
			// collect features
			log.println("Collecting features...");
			log.println("===========================");
			int count = 0;
			// Each instance must go through collect before registerFeatures below. Only features
			// collected here receive indices.
			while (x.hasNext()) {
				if (count > 0 && count % 10 == 0) {
					 log.print(".");
				}
				if (count > 0 && count % 50 == 0) {
					log.print(" ");
				}
				if (count > 0 && count % maxChunkSize == 0) {
					 log.print(count + "\n");
				}
				Object cur_x = x.next();
				Object cur_y = y.next();
	
				// Collect all data for calculation of needed features
				model.getDomainAdaptor().collect(cur_x, cur_y);
				model.getBaseGlobalFeatureExtractor().collect(cur_x, cur_y);
				model.getIncrementalGlobalFeatureExtractor().collect(cur_x, cur_y);

				// local extractor collects only when no burn-in model is given
				if (!useBurnInModelFile) {
					linearLocalWeightProvider.getExtractor().collectGlobal(cur_x, cur_y);
				}
				
				count++;
				
				// clean up!
				if (count % 200 == 0) {
					System.gc();
				}
			}
			log.println("Processed sentences:       " + count);
						
			// The maps are built fresh, and their sizes set the length of the weight vectors in
			// train.
			globalMap = new FeatureIndexMap();
			localMap = new FeatureIndexMap(2000000);
			
			model.getBaseGlobalFeatureExtractor().registerFeatures(globalMap);
			model.getIncrementalGlobalFeatureExtractor().registerFeatures(globalMap);
			linearLocalWeightProvider.getExtractor().registerFeatures(localMap);
			
			model.getBaseGlobalFeatureExtractor().setFeatureIndexMap(globalMap);
			model.getIncrementalGlobalFeatureExtractor().setFeatureIndexMap(globalMap);
			linearLocalWeightProvider.getExtractor().setFeatureIndexMap(localMap);

			
			log.println("Collected local features:   " + localMap.size());
			log.println("Collected global features: " + globalMap.size());
	
			// With the cached option the file from an earlier run is reused as is. It must come
			// from the same data, range and local feature map.
			if (!useExistingFeatureVectorArray) {
				ByteVectorClusterFieldWriter fieldWriter = new ByteVectorClusterFieldWriter(buffersize, new FileOutputStream(fvaFile));
				
				// precalculate local features and save them for later use
				log.println();
				log.println("Precalculating features...");
				log.println("===========================");
	
				count = 0;
				long time = System.currentTimeMillis();
				
				// One 50 MB buffer serves every instance. Each field starts at offset 0 and is
				// written out before the next instance overwrites it.
				byte[] buffer = new byte[50000000];
	
				Iterator x_iter = dpx.loadData(trainingFile, from, to);
				
				while (x_iter.hasNext()) {
					if (count > 0 && count % 10 == 0) {
						 log.print(".");
					}
					if (count > 0 && count % 50 == 0) {
						log.print(" ");
					}
					if (count > 0 && count % maxChunkSize == 0) {
						 log.print(count + "\n");
						 System.gc();
					}

					timer.start();
					
					Object curX = x_iter.next();
					timer.stop();
					
					timer.start();
					ILPProblem curProb = model.getDomainAdaptor().getILPProblem(curX);
					timer.stop();
					
					timer.start();
					
					ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(buffer, 0);
	
					linearLocalWeightProvider.getExtractor().extract(curProb, field);
					timer.stop();
					
					timer.start();
					fieldWriter.write(field);
					timer.stop();
					
					// The cache is cleared per instance so cached data does not build up across
					// sentences.
					linearLocalWeightProvider.getExtractor().resetCache();
					count++;
				} // while
				
				long precalcTime = System.currentTimeMillis() - time;
				
				log.println("Processed sentences:       " + count);
				log.println("Precalculation time:       " + precalcTime);
				log.println();
				
				fieldWriter.close();
			} else {
				System.out.println("Using cached feature vector file " + fvaFile);
			}
		} catch (IOException e) {
			throw new RuntimeException("Problem when preprocessing", e);
		}
	}
	
	/**
	 * This is a Hildreth-style dual coordinate method for constraints a[i]'w >= b[i]. Each alpha
	 * is kept >= 0 and the constraint with the largest KKT violation is updated, for at most 10000
	 * steps.
	 */
	private double[] hildreth(DenseVector[] a, double[] b) {
	  int max_iter = 10000;
	  double eps = 0.00000001;
	  double zero = 0.000000000001;
	  
	  double[] alpha = new double[b.length];
	  double[] F = new double[b.length];
	  double[] kkt = new double[b.length];
	  double max_kkt = Double.NEGATIVE_INFINITY;

	  int i;
	  int K = a.length;
	  double[][] A;
	  A = new double[K][K];
	  boolean[] is_computed = new boolean[K];
	 
	  // precompute a.dot(a)
	  for (i = 0; i < K; i++)
	  {
	    A[i][i] = (a[i]).dot(a[i]);
	    is_computed[i] = false;
	  }
	  
	  int max_kkt_i = -1;
	  
	  // initialize kkt with b
	  for (i = 0; i < F.length; i++) {
	    F[i] = b[i];
	    kkt[i] = F[i];
	    if (kkt[i] > max_kkt) {
	      max_kkt = kkt[i];
	      max_kkt_i = i;
	    }
	  }
	  
	  int iter = 0;
	  double diff_alpha;
	  double try_alpha;
	  double add_alpha;
	  
	  while (max_kkt >= eps && iter < max_iter)
	  {
	    // A near-zero norm gives a step of 0, which avoids division by zero.
	    diff_alpha = A[max_kkt_i][max_kkt_i] <= zero ? 0.0 : F[max_kkt_i] / A[max_kkt_i][max_kkt_i];
	    try_alpha = alpha[max_kkt_i] + diff_alpha;
	    add_alpha = 0.0;

	    // Clipping keeps alpha at or above zero: a step that would go negative sets alpha to 0
	    // instead.
	    if(try_alpha < 0.0)
	      add_alpha = -1.0 * alpha[max_kkt_i];
	    else
	      add_alpha = diff_alpha;

	    alpha[max_kkt_i] = alpha[max_kkt_i] + add_alpha;

	    if (!is_computed[max_kkt_i])
	    {
	      for (i = 0; i < K; i++)
	      {
	        A[i][max_kkt_i] = (a[i]).dot(a[max_kkt_i]);
	        is_computed[max_kkt_i] = true;
	      }
	    }

	    for (i = 0; i < F.length; i++)
	    {
	      F[i] -= add_alpha * A[i][max_kkt_i];
	      kkt[i] = F[i];
	      // For an active constraint (alpha > 0) a residual in either direction counts as a
	      // violation. For an inactive one only a positive residual does.
	      if (alpha[i] > zero)
	        kkt[i] = Math.abs(F[i]);
	    }
	    
	    max_kkt = Double.NEGATIVE_INFINITY;
	    max_kkt_i = -1;
	    for (i = 0; i < F.length; i++) {
	      if (kkt[i] > max_kkt) {
	        max_kkt = kkt[i];
	        max_kkt_i = i;
	      }
	    }

	    iter++;
	  }
	 
	  return alpha;
	}
}
