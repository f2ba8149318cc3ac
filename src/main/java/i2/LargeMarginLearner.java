/*
 * Trains a linear structured model online. preprocess runs first: it streams the instance/label
 * pairs to temporary chunk files while the domain adaptor and feature extractors collect features,
 * registers feature indices, and then writes, per instance, a precomputed local feature field and
 * the true label's local and global feature sums. train then makes several passes over these files
 * in step. For each instance it solves the problem with the current weights, computes the
 * predicted label's features, and calls solveQP. solveQP moves the weights as little as possible
 * so that the true label beats the prediction by at least the loss. w_local, w_global and the
 * feature maps are shared fields that preprocess must set before the training loop uses them.
 */
package i2;

import i2.util.BPMPDSolver;
import i2.util.ByteBasedVectorClusterField;
import i2.util.ByteVectorClusterFieldReader;
import i2.util.ByteVectorClusterFieldWriter;
import i2.util.ChunkBasedIterator;
import i2.util.ChunkIterator;
import i2.util.ChunkWriter;
import i2.util.DenseVector;
import i2.util.ObjectStreamBasedIterator;
import i2.util.SparseVector;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the training state between preprocess, train and solveQP, so train is synchronized to keep
 * one run at a time per learner.
 */
public class LargeMarginLearner {

    private HashMap<String, Integer> featureIndices;
    private String[] labelList;
    /**
     * Configured in train with the model, the per-solve iteration limit and the log before any
     * problem is solved.
     */
    private I2Solver solver = new I2Solver();
    private DenseVector w_local;
    private DenseVector w_global;
    private BaseGlobalFeatureExtractor baseGlobalExtractor;
    private IncrementalGlobalFeatureExtractor incGlobalExtractor;
    private LocalFeatureExtractor localExtractor;
    /**
     * Number of objects per chunk for every ChunkWriter; also the interval at which the progress
     * output prints a count and a newline.
     */
    private int maxChunkSize = 250;
    private FeatureIndexMap globalMap;
    private FeatureIndexMap localMap;
    /**
     * Each temporary file holds one per-instance stream, written in preprocess and reread by train
     * in the same instance order, so all of them must stay aligned.
     */
    private String f_localFile = "/tmp/f_local.oos";
    private String f_local_gFile = "/tmp/f_local_g.oos";
    private String f_global_gFile = "/tmp/f_global_g.oos";
    private String yFile = "/tmp/x.oos";
    private String xFile = "/tmp/y.oos";
    private String solFile = "/tmp/sol.oos";
    private String proFile = "/tmp/pro.oos";
	private PrintStream log = System.out;
	/**
	 * Buffer size handed to both the field writer and the field reader for the local feature
	 * fields.
	 */
	private int buffersize = 3000000;
	/**
	 * Number of passes over the data; with averaging it is also a factor of the divisor for the
	 * summed weights.
	 */
	private int maxIterations = 10;
	/**
	 * Passed to the solver as its iteration limit for each single problem.
	 */
	private int solveIterations = 5;
	/**
	 * When true, train returns the mean of the weights seen after every update instead of the
	 * final weights.
	 */
	private boolean averaging = false;
	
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

	public int getSolveIterations() {
		return solveIterations;
	}

	public void setSolveIterations(int solveIterations) {
		this.solveIterations = solveIterations;
	}

	/**
	 * Returns the trained model, or throws if an IOException occurs. xs and ys must yield paired
	 * instances and labels in the same order, and ys must have at least as many elements as xs.
	 * The model's local weight provider must be a LinearLocalWeightProvider, otherwise the cast
	 * fails.
	 */
	public synchronized Model train(final Iterator xs, final Iterator ys, final Model model, final LossFunction lossFunction) {
		try {
	        // setup
			preprocess(xs,ys,model);
	        // The cache and provided-field modes make getWeight read the map filled by
	        // precalculate, and they turn extractAndPrecalculate(problem) into a no-op, so scores
	        // come from the fields read from file.
	        LinearLocalWeightProvider linearLocalWeightProvider = (LinearLocalWeightProvider) model.getLocalWeightProvider();
	        linearLocalWeightProvider.setUseCache(true);
			linearLocalWeightProvider.setUseProvidedField(true);
	        baseGlobalExtractor = model.getBaseGlobalFeatureExtractor();
	        incGlobalExtractor = model.getIncrementalGlobalFeatureExtractor();
	        localExtractor = linearLocalWeightProvider.getExtractor();
	        // initialize
	        w_local = new DenseVector(this.localMap.size());
	        w_global = new DenseVector(this.globalMap.size());
	        // Accumulators for averaging; they stay zero when averaging is off.
	        DenseVector v_local = new DenseVector(this.localMap.size());
	        DenseVector v_global = new DenseVector(this.globalMap.size());

	        solver.setModel(model);
	        solver.setMaxIterations(solveIterations);
	        solver.setLog(this.getLog());
	        
	        // training
	        log.println("Beginning Online Learning");
	        log.println("iteration   instance         loss      avg loss");
	        log.println("=========================");

			 
	        long time = System.currentTimeMillis();
	        System.gc();
	        int sentenceCount = 0;
	        // Every pass reopens all files from the start, so each pass sees the instances in the
	        // same order.
	        for (int i = 0; i < maxIterations; i++) {        	
	        	// reset loss value
	            double lossSum = 0;	            
	            @SuppressWarnings("unused")
				ChunkBasedIterator<ILPSolution> sol_iter = new ChunkBasedIterator<ILPSolution>(new ObjectStreamBasedIterator<Collection<ILPSolution>>(new ObjectInputStream(new FileInputStream(solFile))));
	            
	            // Yields one field per instance in the order fieldWriter wrote them in preprocess.
	            ByteVectorClusterFieldReader fieldReader = new ByteVectorClusterFieldReader(buffersize,new FileInputStream(f_localFile));

	            ChunkIterator<SparseVector> f_local_g_iter = new ChunkIterator<SparseVector>(new FileInputStream(f_local_gFile));
	            ChunkIterator<SparseVector> f_global_g_iter = new ChunkIterator<SparseVector>(new FileInputStream(f_global_gFile));
	            
	            ChunkIterator<Object> x_iter = new ChunkIterator<Object>(new FileInputStream(xFile));
	            ChunkIterator<Object> y_iter = new ChunkIterator<Object>(new FileInputStream(yFile));                

	            int count = 0;
	            // iterate over (x,y) pairs
	            while(x_iter.hasNext()) {
	            	// prepare variables
	            	Object x = x_iter.next();
	                ILPProblem problem = model.getDomainAdaptor().getILPProblem(x);
					Object y = y_iter.next();
					
					// set weight vectors
					model.setGlobalWeightVector(w_global);
					linearLocalWeightProvider.setWeights(w_local);	                
	                linearLocalWeightProvider.getExtractor().resetCache();
	                ByteBasedVectorClusterField field = fieldReader.read();
	                // Fills the predicate-to-score cache from the stored field and the current
	                // weights; the field rows must match the order of the problem's query
	                // predicates.
	                linearLocalWeightProvider.precalculate(problem, field);
	                
	                // calculate current solution
					Object bestY = solver.solveProblem(problem);

					/************************************ local features ****************************************************/
					// read pre-calculated values for the local features of the true label
					SparseVector f_local_g = f_local_g_iter.next();
					// calculate local features for the best found label
	                SparseVector f_local_b = linearLocalWeightProvider.getExtractor().getFeatureSum(x, model.getDomainAdaptor().getTruePredicates(bestY));
	            	/************************************ global features ****************************************************/
					// calculate global features for the best found label
	                SparseVector f_global_b = new SparseVector(this.globalMap.size());
					// Mirrors preprocess, where the true label's global vector is also the base
					// plus incremental features, so the difference in solveQP compares like with
					// like.
					f_global_b.add(baseGlobalExtractor.getFeatureVector(x, bestY).add(incGlobalExtractor.getFeatureVector(x, bestY)));
					// read pre-calculated global feature values of the true label 
					SparseVector f_global_g = f_global_g_iter.next();
					// loss of the best found label against the true label
					double loss = lossFunction.getLoss(y, bestY);
					// The loss becomes the required margin in solveQP, so a larger loss forces a
					// bigger weight change.
					lossSum += loss;
					/************************************ quadratic optimization ****************************************************/
					// solve quadratic optimization problem to obtain new weight vectors
					double sol[] = new double[1];
					// sol receives the solver's optimal value through the opt argument; code is
					// the solver's return status and is only printed.
					int code = solveQP(f_local_g,f_global_g,f_local_b,f_global_b,loss,w_local,w_global,sol);
					
	                if(averaging) {
	                	// Adds the weights after this instance's update, so with averaging one
	                	// vector is summed per instance per pass.
	                	v_local.add(w_local);
	                	v_global.add(w_global);
	                }
					
					// compute and print the prediction error
					double avgLoss = lossSum/(count+1.0);					
					log.printf("%12d%12d%12d%12.2f%12.2f\n", i,count,code,loss,avgLoss);
					count++;					
	            }
	            // Every pass reads the same files, so the count is the same each pass and the last
	            // value is the instance count.
	            sentenceCount = count;
	        }
			
	        if(averaging) {
		        // A weight is added per instance per pass: with 100 instances and 10 passes the sum
		        // of 1000 vectors is scaled by 1/1000.
		        v_local.scale(1.0/((double) maxIterations * sentenceCount));
		        // With zero instances or zero passes the factor is 1/0, which is infinity in
		        // double arithmetic.
		        v_global.scale(1.0/((double) maxIterations * sentenceCount));
		        model.setGlobalWeightVector(v_global);
		        linearLocalWeightProvider.setWeights(v_local);	        	
	        }
	        else {
		        model.setGlobalWeightVector(w_global);
		        linearLocalWeightProvider.setWeights(w_local);	        	
	        }
	        // Turning both modes off restores per-call extraction for prediction;
	        // setUseProvidedField(false) also allocates the provider's internal buffer.
	        linearLocalWeightProvider.setUseCache( false );	   
	        linearLocalWeightProvider.setUseProvidedField(false);
	        long duration = System.currentTimeMillis() - time; 
	        System.out.println("duration = " + duration);
	        return model;
		}
		catch (IOException e) { 
			// Any IOException from opening or reading the temporary files ends training as an
			// unchecked exception.
			throw new RuntimeException("Problem when training", e);
		}
	}

	/* Method solves the following quadratic optimization problem
	 * |w_new - w|^2 -> min!
	 * delta*w_new >= loss
	 * where delta is the feature difference between the true and the best found label,
	 * restricted to the entries used in delta
	 */
	private int solveQP(SparseVector f_local_g, SparseVector f_global_g, SparseVector f_local_b, SparseVector f_global_b, double loss, DenseVector w_local, DenseVector w_global, double opt[]) {
		
		// delta is true-label features minus predicted-label features, kept separately for the
		// local and global weight spaces.
		SparseVector delta_local = new SparseVector(f_local_g);
		delta_local.add(-1, f_local_b);
		SparseVector delta_global = new SparseVector(f_global_g);
		delta_global.add(-1, f_global_b);
		// Only indices present in delta become QP variables: global entries first, then local.
		// indices[] records each variable's position in its own weight vector so the solution can
		// be written back.
		int n_global = delta_global.getUsed();
		int n_local = delta_local.getUsed();
		double[] delta = new double[n_global+n_local];
		int[] indices = new int[delta.length];
		double[] weights = new double[delta.length];
		int j = 0;
		// build up delta vector
		for(int index : delta_global.getIndices()) {
			delta[j] = delta_global.get(index);
			weights[j] = w_global.get(index);
			indices[j] = index;
			j++;
		}
		for(int index : delta_local.getIndices()) {
			delta[j] = delta_local.get(index);
			weights[j] = w_local.get(index);
			indices[j] = index;			
			j++;
		}
								
		// solve QP
		int n = delta.length;
		int m = 1; 
		// Expanding |x - w|^2 gives x_i^2 - 2 w_i x_i plus a constant per variable; this array
		// holds the linear coefficients -2 w_i.
		double[] linear = new double[n];
		for (int i=0; i<n; i++) {
			linear[i]= -2*weights[i];
		}
		int[] nonzeroCountsQ = new int[n];
		double[] nonzeroValuesQ = new double[n];
		int[] nonzeroIndicesQ = new int[n];
		// Q is diagonal with one entry of 2 per column; its row indices are 1-based, so column i
		// points at row i+1.
		Arrays.fill(nonzeroCountsQ,1);
		Arrays.fill(nonzeroValuesQ,2);
		for (int i=0; i<n; i++)
			nonzeroIndicesQ[i] = i+1;
		// A has a single row holding delta. Zero entries of delta are left out, so their column
		// count is 0. For example, delta = [0.5, 0, -1] gives counts [1,0,1], values [0.5,-1] and
		// row indices [1,1].
		int[] nonzeroCountsA = new int[n];
		int nonzeroCountInA = 0;
		for (int i=0; i<n; i++) {
			boolean nonzero = delta[i] != 0;
			nonzeroCountsA[i] = nonzero?1:0;
			if (nonzero)
				nonzeroCountInA++;
		}
		int[] nonzeroIndicesA = new int[nonzeroCountInA];
		// Every nonzero sits in row 1, the only constraint row, in the solver's 1-based numbering.
		Arrays.fill(nonzeroIndicesA,1);
		double[] nonzeroValuesA = new double[nonzeroCountInA];
		int running = 0;
		for (int i=0; i<n; i++) {
			if (nonzeroCountsA[i]==1)
				nonzeroValuesA[running++] = delta[i];
		}
		double big = 1E31;
		// The bounds cover the n variables followed by the m rows. The variables are left free,
		// and the row bound [loss, big] expresses delta·x >= loss.
		double[] lowerBounds = new double[n + m];
		double[] upperBounds = new double[n + m];
		Arrays.fill(lowerBounds,0,n,-big);
		
		lowerBounds[n] = loss;
		Arrays.fill(upperBounds,0,n+1,big);
		// Fill right hand side: 
		double[] rhs = new double[1];
		rhs[0] = 0;
		// BPMPDSolver is configured through static setters, so the whole problem must be set
		// before solve is called and the state is shared across calls.
		BPMPDSolver.setMemSize(0);
		BPMPDSolver.setNumberOfVariables(n);
		BPMPDSolver.setNumberOfRowsInA(m);
		BPMPDSolver.setNumberOfQuadraticVariables(n);
		BPMPDSolver.setNumberOfNonzerosInA(nonzeroCountInA);
		BPMPDSolver.setNumberOfNonzerosInQ(n);
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfA(nonzeroCountsA); 
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfQ(nonzeroCountsQ); 
		BPMPDSolver.setIndexValuesForA(nonzeroIndicesA);
		BPMPDSolver.setIndexValuesForQ(nonzeroIndicesQ);
		BPMPDSolver.setNonzeroValuesForA(nonzeroValuesA);
		BPMPDSolver.setNonzeroValuesForQ(nonzeroValuesQ);
		BPMPDSolver.setLowerBoundsForVariables(lowerBounds);
		BPMPDSolver.setUpperBoundsForVariables(upperBounds);
		BPMPDSolver.setObjectiveFunction(linear);
		BPMPDSolver.setRightHandSide(rhs);
		double[] solution = new double[n+m];
        // The first n solution entries are the variables in the order they were built, global then
        // local.
        int code = BPMPDSolver.solve(solution,opt);
		
		// Only weights at indices present in delta change. With 2 global and 3 local entries,
		// solution[0..1] go to w_global and solution[2..4] to w_local.
		for(int i=0; i < n_global; i++)
			w_global.set(indices[i],solution[i]);
		for(int i=n_global; i < n_global + n_local; i++)
			w_local.set(indices[i],solution[i]);
		
		return code;
	}

	/**
	 * Makes two passes over the data. The first copies x and y to disk while features are
	 * collected. The second reloads them after registration and precomputes the true labels'
	 * features and the local fields that train reads back.
	 */
	@SuppressWarnings("unchecked")
	private void preprocess(Iterator x, Iterator y, Model model) {		
		LinearLocalWeightProvider linearLocalWeightProvider = (LinearLocalWeightProvider) model.getLocalWeightProvider();		
		try {
	        ChunkWriter<Object> yWriter = new ChunkWriter<Object>(this.maxChunkSize,new FileOutputStream(yFile));
	        ChunkWriter<Object> xWriter = new ChunkWriter<Object>(this.maxChunkSize,new FileOutputStream(xFile));        

	        log.println("Collecting features...");
			log.println("===========================");

	        int count = 0;
	        while(x.hasNext()) {
	            // Progress output: a dot every 10 instances, a space every 50 and the count with a
	            // newline every maxChunkSize.
	            if(count > 0 && count % 10 == 0) 
	            	log.print(".");
	            if(count > 0 && count % 50 == 0)
            		log.print(" ");
                if(count > 0 && count % maxChunkSize == 0) 
                	log.print(count + "\n");
                
                
	            Object cur_x = x.next();
	            Object cur_y = y.next();
	            // Each collector sees every true pair, so features appear in the maps only if they
	            // occur with a true label.
	            model.getDomainAdaptor().collect(cur_x, cur_y);
	            model.getBaseGlobalFeatureExtractor().collect(cur_x, cur_y);
	            model.getIncrementalGlobalFeatureExtractor().collect(cur_x, cur_y);
	            linearLocalWeightProvider.getExtractor().collect(cur_x, model.getDomainAdaptor().getTruePredicates( cur_y ));
 
	            xWriter.write(cur_x);
	            yWriter.write(cur_y);
	            count++;

	            // A garbage collection is requested every 200 instances.
	            if(count % 200 == 0) {
	            	System.gc();
	            }	            
	        }
	        
	        log.println("Processed sentences:       " + count);

	        // The writers are closed before the same files are reopened for reading below.
	        xWriter.close();
	        yWriter.close();

	        // register features
	        globalMap = new FeatureIndexMap();
	        localMap = new FeatureIndexMap();
	        model.getBaseGlobalFeatureExtractor().registerFeatures(globalMap);
	        linearLocalWeightProvider.getExtractor().registerFeatures(localMap);
	        model.getBaseGlobalFeatureExtractor().setFeatureIndexMap(globalMap);
	        model.getIncrementalGlobalFeatureExtractor().setFeatureIndexMap(globalMap);
	        linearLocalWeightProvider.getExtractor().setFeatureIndexMap(localMap);

	        log.println("Collected local features:   " + localMap.size());
	        log.println("Collected global features: " + globalMap.size());
	        
	        // Rereads the instance and label copies written in the first pass, in the same order.
	        ChunkBasedIterator<Object> x_iter = new ChunkBasedIterator<Object>(new ObjectStreamBasedIterator<Collection<Object>>(new ObjectInputStream(new FileInputStream(xFile))));
	        ChunkBasedIterator<Object> y_iter = new ChunkBasedIterator<Object>(new ObjectStreamBasedIterator<Collection<Object>>(new ObjectInputStream(new FileInputStream(yFile))));		

	        ChunkWriter<ILPProblem> proWriter = new ChunkWriter<ILPProblem>(maxChunkSize,new FileOutputStream(proFile));
	        ChunkWriter<ILPSolution> solWriter = new ChunkWriter<ILPSolution>(maxChunkSize,new FileOutputStream(solFile));
	        ChunkWriter<SparseVector> f_globalWriter = new ChunkWriter<SparseVector>(maxChunkSize,new FileOutputStream(f_global_gFile));
	        ChunkWriter<SparseVector> f_localWriter = new ChunkWriter<SparseVector>(this.maxChunkSize,new FileOutputStream(f_local_gFile));		        
	        ByteVectorClusterFieldWriter fieldWriter = new ByteVectorClusterFieldWriter(buffersize,new FileOutputStream(f_localFile));

			log.println();
			log.println("Precalculating features...");
			log.println("===========================");
	        
	        count = 0;	        
	        // precalculate local and global features of the true labels
	        while(x_iter.hasNext()) {
	            if(count > 0 && count % 10 == 0) 
	            	log.print(".");
	            if(count > 0 && count % 50 == 0)
	            		log.print(" ");
                if(count > 0 && count % maxChunkSize == 0)  {
                	log.print(count + "\n");
                	System.gc();		
                }
                Object curX = x_iter.next();
                Object curY = y_iter.next();
	        	ILPProblem curProb = model.getDomainAdaptor().getILPProblem(curX);
                // A fresh 10,000,000-byte buffer per instance backs the field that fieldWriter
                // stores and train reads back with fieldReader.
                byte[] buffer = new byte[10000000];
	            ByteBasedVectorClusterField field = new ByteBasedVectorClusterField(buffer,0);	    	            
	            linearLocalWeightProvider.getExtractor().extract(curProb, field);
	            fieldWriter.write(field);
	            HashMap<Object,Double> locals = new HashMap<Object,Double>();
	            
	            SparseVector f_local_g = linearLocalWeightProvider.getExtractor().getFeatureSum(curX, model.getDomainAdaptor().getTruePredicates(curY));
	            // The extractor cache is cleared after each instance so cached values do not carry
	            // over to the next one.
	            linearLocalWeightProvider.getExtractor().resetCache();
	            
	            // Base plus incremental global features of the true label, the counterpart of
	            // f_global_b in train.
	            SparseVector f_global_g = model.getIncrementalGlobalFeatureExtractor().getFeatureVector(curX, curY);
	            f_global_g.add(model.getBaseGlobalFeatureExtractor().getFeatureVector(curX, curY));
	            f_globalWriter.write(f_global_g);
	            f_localWriter.write(f_local_g);
	            count++;
	        }
	        log.println("Processed sentences:       " + count);	        
	        log.println();
	        // The remaining writers are closed only after all instances are written.
	        f_globalWriter.close();
	        f_localWriter.close();
	        solWriter.close();
	        fieldWriter.close();
		}
		catch (IOException e) {
			throw new RuntimeException("Problem when preprocessing", e);
		}
	}
	
	/**
	 * A Hildreth-style coordinate method for max-margin duals with constraints a_i·w >= b_i and
	 * alpha >= 0. It returns the multipliers alpha and is never called.
	 */
	@SuppressWarnings("unused")
	private double[] hildreth(DenseVector[] a, double[] b) {
        // Stops after 10000 iterations or once the largest violation drops below eps; zero guards
        // the divisions and the test for active multipliers.
        int max_iter = 10000;
        double eps = 1e-8;
        double zero = 1e-12;
        double[] alpha = new double[b.length];
        double[] F = new double[b.length];
        double[] kkt = new double[b.length];
        double max_kkt = Double.NEGATIVE_INFINITY;
        double add_alpha;
        double diff_alpha;
        double try_alpha;
        // number of constraints
        int K = a.length;
        
        // Gram matrix of the constraint vectors: diagonal entries are computed up front, and a
        // column is filled the first time its constraint is chosen.
        double[][] A = new double[K][K];
        boolean[] is_computed = new boolean[K];
        // pre-compute a's
        for(int i=0; i<K; i++) {
                A[i][i] = a[i].dot(a[i]);
                is_computed[i] = false;
        }
        // F & KKT constraints
        int max_kkt_i = -1;
        // With all alpha zero, F starts at b. The violation kkt is F for inactive constraints, and
        // the index with the largest violation is chosen first.
        for(int i=0; i<F.length; i++) {
                F[i] = b[i];
                kkt[i] = F[i];
                if(kkt[i] > max_kkt) {
                        max_kkt = kkt[i];
                        max_kkt_i = i;
                }
        }

        // optimization loop
        int iter = 0;
        while(max_kkt >= eps && iter < max_iter) {
            // solve the sub-problem analytically
            if(A[max_kkt_i][max_kkt_i] <= zero) {
                    diff_alpha = 0.0;
            } else {
                    diff_alpha = F[max_kkt_i]/A[max_kkt_i][max_kkt_i];
            }
            try_alpha = alpha[max_kkt_i] + diff_alpha;
            add_alpha = 0.0;

            // Clips the multiplier at zero: alpha = 0.2 with a step of -0.5 gives add_alpha =
            // -0.2, leaving alpha at 0.
            if(try_alpha < 0.0) {
                    add_alpha = -1.0 * alpha[max_kkt_i];
            } else {
                    add_alpha = diff_alpha;
            }
            alpha[max_kkt_i] = alpha[max_kkt_i] + add_alpha;

            // update A & F
            if(!is_computed[max_kkt_i]) {
                for(int i=0; i<K; i++) {
                        A[i][max_kkt_i] = a[i].dot(a[max_kkt_i]);
                        is_computed[max_kkt_i] = true;
                }
            }

            // Updates all residuals by the chosen column. An active multiplier (alpha > zero)
            // needs F = 0, so its violation is |F|; an inactive one counts only positive F.
            for(int i=0; i<F.length; i++) {
                    F[i] -= add_alpha * A[i][max_kkt_i];
                    kkt[i] = F[i];
                    if(alpha[i] > zero) {
                            kkt[i] = Math.abs(F[i]);
                    }
            }

            // pick the next index for optimization
            max_kkt = Double.NEGATIVE_INFINITY;
            max_kkt_i = -1;
            // Picks the most violated constraint for the next step.
            for(int i=0; i<F.length; i++) {
                    if(kkt[i] > max_kkt) {
                            max_kkt = kkt[i];
                            max_kkt_i = i;
                    }
            }
            iter++;
        }

        return alpha;

	}
	
}
