/*
 * Builds an integer maximisation problem as text in lp_solve's LP format, sends it to an external
 * lp_solve process on standard input, and reads back the values of query variables from its
 * output. setILP resets four text buffers and fills them: objective, constraints, bounds and the
 * int declaration. addILP appends a further problem to the same buffers, so it needs setILP first.
 * solve joins the buffers in a fixed order, and readSolution maps output names back through
 * name2Variable. Every variable name passes through code(), so the names lp_solve prints match the
 * map keys.
 */
package i2;

import i2.util.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

public class LP_Solve implements ILPSolver {

	/**
	 * Starts as "max: " after setILP; terms are joined by " + ", so a negative weight appears as
	 * "+ -2.0 x".
	 */
	private StringBuffer objective;

	private StringBuffer constraints;

	private StringBuffer variables;

	private StringBuffer variableBounds;

	// The old site's path while it exists, else Debian's; the key "lp_solve" sets another.
	private String lp_solve = new File("/group/contrib/nlp-speech/bin/lp_solve").exists()
			? "/group/contrib/nlp-speech/bin/lp_solve" : "/usr/bin/lp_solve";

	private boolean writeDebugLP = true;

	/**
	 * Keyed by encoded name and holding only query variables; output lines whose first token is
	 * not a key are ignored.
	 */
	private HashMap<String, ILPVariable> name2Variable;

	private String debugFile;

	public LP_Solve() {
		// Checks the path chosen when the field was initialised; a path given later through
		// setConfiguration is not checked here.
		if (!new File(lp_solve).exists())
			throw new RuntimeException("lp_solve executable can not be found");
	}
	
	public void setILP(ILP ilp) {
		objective = new StringBuffer("max: ");
		constraints = new StringBuffer();
		variableBounds = new StringBuffer();
		variables = new StringBuffer("int ");
		name2Variable = new HashMap<String, ILPVariable>();
		
		addObjectiveFunction(objective, ilp);
		addConstraints(constraints , ilp);
		addVariableBounds(variableBounds, ilp);
		addVariables(variables, ilp);
	}
	
	private void addVariables(StringBuffer variables, ILP ilp) {
		// Appends the first name without a comma so the line reads "int a, b, c"; this needs at
		// least one variable.
		ILPVariable first = ilp.getVariables().get(0);
		variables.append(code(first) );
		if (first.isQueryVariable())
			name2Variable.put(code(first), first);
		for (int i=1; i< ilp.getVariables().size(); ++i) {
			ILPVariable variable = ilp.getVariables().get(i);
			String name = code(variable);
			if (variable.isQueryVariable())
				name2Variable.put(name, variable);
			variables.append(", ").append(name);
		}
	}

	private void addVariableBounds(StringBuffer variableBounds, ILP ilp) {
		for (ILPVariable variable : ilp.getVariables()) {
			// Writes a bound line only when a limit is set; e.g. min 0 and max 1 give just "x <=
			// 1;".
			if (variable.getMin() > 0)
				variableBounds.append(code(variable)).append(" >= ").append(variable.getMin()).append(";\n");
			if (variable.getMax() < Integer.MAX_VALUE)
				variableBounds.append(code(variable)).append(" <= ").append(variable.getMax()).append(";\n");
		}
	}

	private String code(ILPVariable variable) {
		// Gives the same name in objective, constraints, bounds, declaration and map keys; e.g.
		// "a-b" becomes "a@b".
		return variable.getName().replace('-', '@');
	}

	private void addConstraints(StringBuffer constraints, ILP ilp) {
		for (ILPConstraint constraint : ilp.getConstraints())
			addConstraint(constraints, constraint);
	}

	private void addConstraint(StringBuffer constraints, ILPConstraint constraint) {
		Vector<ILPVariable> variables = constraint.getVariables();
		Vector<Double> weights = constraint.getWeights();
		// Needs at least one term; weights 1.0 and -1.0 on x and y with >= give "1.0 x + -1.0 y>="
		// followed by the right-hand side.
		constraints.append(weights.get(0)).append(" ").append(code(variables.get(0)));
		for (int i=1; i< variables.size(); ++i) {
			constraints.append(" + ").append(weights.get(i)).append(" ").append(code(variables.get(i)));
		}
		constraints.append(operator(constraint.getOperator())).append(constraint.getRightHandSide()).append(";\n");
	}

	private void addObjectiveFunction(StringBuffer objective, ILP ilp) {
		Vector<ILPVariable> variables = ilp.getObjectiveFunction().getVariables();
		Vector<Double> weights =  ilp.getObjectiveFunction().getWeights();
		// An empty objective leaves "max: ", which solve turns into "max: ;".
		if (weights.size() > 0) {
			objective.append(weights.get(0)).append(" ").append(code(variables.get(0)));
			
			for (int i=1; i< variables.size(); ++i) {
				objective.append(" + ").append(Double.toString(weights.get(i))).append(" ").append(code(variables.get(i)));
			}
		}
	}

	// operator codes: 0 = less than or equal, 1 = greater than or equal, 2 = equal
	private String operator(int operator) {
		switch(operator) {
		case ILPConstraint.LESS_OR_EQUALS: return "<=";
		case ILPConstraint.MORE_OR_EQUALS: return ">=";
		case ILPConstraint.EQUALS: return "=";
		// Any unknown code is written as an equality.
		default: return "=";
		}
	}
	
	public ILPSolution solve() {
	     Runtime rt = Runtime.getRuntime();
	     StringBuffer lpFile = new StringBuffer();
	     // Objective first and the int declaration last, each ended by ";".
	     lpFile.append(objective).append(";\n");
	     lpFile.append(constraints);
	     lpFile.append(variableBounds);
	     lpFile.append(variables).append(";\n");
	     try {
	    	 Process lp_solveProcess = rt.exec(lp_solve);
	    	 if (writeDebugLP) {
	    		 debugFile = "debug.lp";
	    		 PrintWriter debug = new PrintWriter(new FileOutputStream(debugFile), true);
	    	 	 debug.print(lpFile.toString());
	    	 	 debug.close();
	    	 }
	    
	    	 PrintWriter lpSolveOut = new PrintWriter(lp_solveProcess.getOutputStream(), true);
	    	 lpSolveOut.print(lpFile.toString());
	    	 // Closing stdin ends the input, so lp_solve can finish and readSolution can read its
	    	 // output to end of stream.
	    	 lpSolveOut.close();
	    	 return readSolution(lp_solveProcess.getInputStream());
		 } catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException.
		return null;
	}

	private ILPSolution readSolution(InputStream inputStream) {
		ILPSolution solution = new ILPSolution();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		try {
			while ((line = reader.readLine()) != null)
					if (line.startsWith("This problem is infeasible"))
						throw new ProblemInfeasibleException("LP_solve: problem infeasible - check /tmp/debug.lp");
					else {
						// Splits on runs of tabs or spaces, so "x@1      1" gives ["x@1", "1"],
						// and the value is parsed with Integer.parseInt.
						String[] split = line.split("[\t ]+");
						ILPVariable queryVariable = name2Variable.get(split[0]);
						if (queryVariable != null)
							solution.setValueForQueryVariable(queryVariable, Integer.parseInt(split[1]));
					}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return solution;
	}

	@Override
	public void addILP(ILP ilp) {
		// Adds the joining " + " only when the new objective has terms.
		if (ilp.getObjectiveFunction().getVariables().size() > 0) {
			objective.append(" + ");
			addObjectiveFunction(objective, ilp);
		}
		addConstraints(constraints, ilp);
		addVariableBounds(variableBounds, ilp);
		if (ilp.getVariables().size() > 0) {
			variables.append(", ");
			addVariables(variables, ilp);
		}
	}

	@Override
	public void setConfiguration(Configuration configuration) {
		writeDebugLP = configuration.getBoolean("debug", false);
		// Keeps the current path when the key is absent.
		lp_solve = configuration.getString("lp_solve", lp_solve);
		debugFile = configuration.getString("debugFile", "/tmp/debug.lp");
	}

	@Override
	public Configuration getConfiguration() {
		// Returns a new empty Configuration, not the one passed to setConfiguration.
		return new Configuration();
	}
}
