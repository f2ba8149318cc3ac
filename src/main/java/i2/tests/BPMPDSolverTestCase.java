/*
 * Builds a small quadratic program with four variables and three rows, passes it piece by piece to
 * the solver's static native setters, then solves it and checks the status, objective and primal
 * values. Every setter fills shared native state, so all of them must run before solve. The counts
 * must agree with the arrays: column counts 3+2+2+3 sum to nz=10, and 2+1+0+1 sum to qnz=4.
 */
package i2.tests;

import i2.util.BPMPDSolver;

import junit.framework.TestCase;

public class BPMPDSolverTestCase extends TestCase {

	public void testSolverSimpleProblem() {
		int maxn = 15;
		int maxm = 15;
		int maxnz = 150;
		int maxqnz = 100;
		int[] acolcnt = new int[maxn+1];
		int[] acolidx = new int[maxnz];
		int[] qcolcnt = new int[maxn+1];
		int[] qcolidx = new int[maxqnz];
		double[] acolnzs = new double[maxnz];
		double[] qcolnzs = new double[maxqnz];
		double[] rhs = new double[maxm];
		double[] obj = new double[maxn];
		double[] lbound = new double[maxn+maxm];
		double[] ubound = new double[maxn+maxm];

		// Used as an effectively unlimited bound, with -BIG for an open lower side.
		final double BIG =       1e30;

		int m=3;
		int n=4;
		int nz=10;
		int qn=3;
		int qnz=4;

		// The bound arrays are sized maxn+maxm, and the first n+m=7 entries are filled.
		ubound[0] =   20.0;  lbound[0] =   0.0;
		ubound[1] =  BIG;    lbound[1] =   0.0;
		ubound[2] =  BIG;    lbound[2] =   0.0;
		ubound[3] =  BIG;    lbound[3] = -BIG;
		ubound[4] =  BIG;    lbound[4] =   0.0;
		ubound[5] =    0.0;  lbound[5] = -BIG;
		ubound[6] =   20.0;  lbound[6] =   0.0;

		rhs[0]=0.0;
		rhs[1]=100.0;
		rhs[2]=10.0; 

		obj[0]=-1.0;
		obj[1]=0.0;
		obj[2]=0.0; 
		obj[3]=0.0; 

		acolcnt[0]=3;
		acolcnt[1]=2;
		acolcnt[2]=2;
		acolcnt[3]=3;

		// Row indices of A run from 1 to m=3 and are listed column by column; column 0, for
		// example, takes rows 1, 2 and 3 with the values 1, 3 and 1 set below.
		acolidx[0]=1;
		acolidx[1]=2;
		acolidx[2]=3;
		acolidx[3]=1;
		acolidx[4]=3;
		acolidx[5]=2;
		acolidx[6]=3;
		acolidx[7]=1;
		acolidx[8]=2;
		acolidx[9]=3;

		acolnzs[0]=1.0;
		acolnzs[1]=3.0;
		acolnzs[2]=1.0;
		acolnzs[3]=2.0;
		acolnzs[4]=3.0;
		acolnzs[5]=-2.0;
		acolnzs[6]=3.0;
		acolnzs[7]=-4.0;
		acolnzs[8]=-1.0;
		acolnzs[9]=-2.0;

		// Cost Matrix (Q)
		qcolcnt[0]=2;
		qcolcnt[1]=1;
		qcolcnt[2]=0;
		qcolcnt[3]=1;

		qcolidx[0]=1;
		qcolidx[1]=2;
		qcolidx[2]=2;
		qcolidx[3]=4;
		qcolnzs[0]= 2.0;
		qcolnzs[1]= 2.0;
		qcolnzs[2]= 4.0;
		qcolnzs[3]= 2.0;

		BPMPDSolver.setMemSize(0);
		BPMPDSolver.setNumberOfVariables(n);
		BPMPDSolver.setNumberOfRowsInA(m);
		BPMPDSolver.setNumberOfQuadraticVariables(qn);
		BPMPDSolver.setNumberOfNonzerosInA(nz);
		BPMPDSolver.setNumberOfNonzerosInQ(qnz);
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfA(acolcnt);
		BPMPDSolver.setNumberOfNonzerosInEachColumnOfQ(qcolcnt);
		BPMPDSolver.setIndexValuesForA(acolidx);
		BPMPDSolver.setIndexValuesForQ(qcolidx);
		BPMPDSolver.setNonzeroValuesForA(acolnzs);
		BPMPDSolver.setNonzeroValuesForQ(qcolnzs);
		BPMPDSolver.setLowerBoundsForVariables(lbound);
		BPMPDSolver.setUpperBoundsForVariables(ubound);
		BPMPDSolver.setRightHandSide(rhs);
		BPMPDSolver.setObjectiveFunction(obj);

		double[] primal = new double[maxn];
		double[] opt = new double[2];
		int code = BPMPDSolver.solve(primal, opt);

		assertEquals(code, BPMPDSolver.OPTIMAL_SOLUTION);
		// Values are scaled and rounded before comparison, so opt[0] must lie near -0.25 and
		// primal[2] near 6.4.
		assertEquals(Math.round(opt[0] * 100), -25);
		assertEquals(Math.round(primal[0] * 10), 5);
		assertEquals(Math.round(primal[1] * 10), 0);
		assertEquals(Math.round(primal[2] * 10), 64);
		assertEquals(Math.round(primal[3] * 10), 0);
	}
}
