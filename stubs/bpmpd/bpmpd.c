/*
 * Stand-in for the native library bpmpd (libbpmpd.so) behind i2.util.BPMPDSolver, the JNI glue
 * around the BPMPD interior-point QP solver, which has no Debian or Maven package. It implements
 * the 17 natives of BPMPDSolver and hands the problem to Debian's Ipopt.
 *
 * The setters only keep copies. solve() minimises c.x + 1/2 x'Qx subject to
 * lb[j] <= x_j <= ub[j] for the n columns and lb[n+i] <= a_i.x - rhs_i <= ub[n+i] for the m rows,
 * where A and the lower triangle of Q come column by column with 1-based row indices and a bound
 * of magnitude 1e30 or more is infinite. It writes x to sol[0..n-1], the objective to opt[0] and
 * returns BPMPD's codes: 1 suboptimal, 2 optimal, 3 dual infeasible, 4 primal infeasible, 0 failure.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <IpStdCInterface.h>

static int n, m;
static int *acolcnt, *acolidx, *qcolcnt, *qcolidx;
static double *acolnzs, *qcolnzs, *rhs, *lbound, *ubound, *obj;
static int anz, qnz;
static int *arow, *acol, *qrow, *qcol;

static void *copy(JNIEnv *env, void *old, jarray array, size_t size)
{
	jsize length = (*env)->GetArrayLength(env, array);
	void *result = realloc(old, length * size + 1);
	void *elements = (*env)->GetPrimitiveArrayCritical(env, array, NULL);
	memcpy(result, elements, length * size);
	(*env)->ReleasePrimitiveArrayCritical(env, array, elements, JNI_ABORT);
	return result;
}

#define INT_SETTER(name, var) \
	JNIEXPORT void JNICALL Java_i2_util_BPMPDSolver_##name(JNIEnv *env, jclass cls, jint value) { var = value; }
#define ARRAY_SETTER(name, var, type) \
	JNIEXPORT void JNICALL Java_i2_util_BPMPDSolver_##name(JNIEnv *env, jclass cls, jarray array) \
	{ var = copy(env, var, array, sizeof(type)); }

/* Memory size, counts of quadratic columns and of nonzeros follow from the arrays. */
static int unused;
INT_SETTER(setMemSize, unused)
INT_SETTER(setNumberOfQuadraticVariables, unused)
INT_SETTER(setNumberOfNonzerosInA, unused)
INT_SETTER(setNumberOfNonzerosInQ, unused)
INT_SETTER(setNumberOfVariables, n)
INT_SETTER(setNumberOfRowsInA, m)
ARRAY_SETTER(setNumberOfNonzerosInEachColumnOfA, acolcnt, jint)
ARRAY_SETTER(setIndexValuesForA, acolidx, jint)
ARRAY_SETTER(setNonzeroValuesForA, acolnzs, jdouble)
ARRAY_SETTER(setNumberOfNonzerosInEachColumnOfQ, qcolcnt, jint)
ARRAY_SETTER(setIndexValuesForQ, qcolidx, jint)
ARRAY_SETTER(setNonzeroValuesForQ, qcolnzs, jdouble)
ARRAY_SETTER(setRightHandSide, rhs, jdouble)
ARRAY_SETTER(setLowerBoundsForVariables, lbound, jdouble)
ARRAY_SETTER(setUpperBoundsForVariables, ubound, jdouble)
ARRAY_SETTER(setObjectiveFunction, obj, jdouble)

/* Turns column counts into 1-based (row, column) pairs; returns the number of entries. */
static int entries(const int *colcnt, const int *colidx, int **row, int **col)
{
	int j, k, count = 0;
	for (j = 0; j < n; j++)
		count += colcnt[j];
	*row = realloc(*row, count * sizeof(int) + 1);
	*col = realloc(*col, count * sizeof(int) + 1);
	for (j = 0, count = 0; j < n; j++)
		for (k = 0; k < colcnt[j]; k++, count++) {
			(*row)[count] = colidx[count];
			(*col)[count] = j + 1;
		}
	return count;
}

static Bool eval_f(Index nx, Number *x, Bool new_x, Number *value, UserDataPtr data)
{
	int j, k;
	*value = 0;
	for (j = 0; j < n; j++)
		*value += obj[j] * x[j];
	for (k = 0; k < qnz; k++) {
		int i = qrow[k] - 1;
		j = qcol[k] - 1;
		*value += (i == j ? 0.5 : 1.0) * qcolnzs[k] * x[i] * x[j];
	}
	return TRUE;
}

static Bool eval_grad_f(Index nx, Number *x, Bool new_x, Number *grad, UserDataPtr data)
{
	int j, k;
	for (j = 0; j < n; j++)
		grad[j] = obj[j];
	for (k = 0; k < qnz; k++) {
		int i = qrow[k] - 1;
		j = qcol[k] - 1;
		grad[i] += qcolnzs[k] * x[j];
		if (i != j)
			grad[j] += qcolnzs[k] * x[i];
	}
	return TRUE;
}

static Bool eval_g(Index nx, Number *x, Bool new_x, Index mx, Number *g, UserDataPtr data)
{
	int i, k;
	for (i = 0; i < m; i++)
		g[i] = -rhs[i];
	for (k = 0; k < anz; k++)
		g[arow[k] - 1] += acolnzs[k] * x[acol[k] - 1];
	return TRUE;
}

static Bool eval_jac_g(Index nx, Number *x, Bool new_x, Index mx, Index count, Index *row, Index *col,
		Number *values, UserDataPtr data)
{
	if (values == NULL) {
		memcpy(row, arow, count * sizeof(int));
		memcpy(col, acol, count * sizeof(int));
	} else
		memcpy(values, acolnzs, count * sizeof(double));
	return TRUE;
}

static Bool eval_h(Index nx, Number *x, Bool new_x, Number factor, Index mx, Number *lambda, Bool new_lambda,
		Index count, Index *row, Index *col, Number *values, UserDataPtr data)
{
	int k;
	if (values == NULL) {
		memcpy(row, qrow, count * sizeof(int));
		memcpy(col, qcol, count * sizeof(int));
	} else
		for (k = 0; k < count; k++)
			values[k] = factor * qcolnzs[k];
	return TRUE;
}

static int code(enum ApplicationReturnStatus status)
{
	switch (status) {
	case Solve_Succeeded: return 2;
	case Solved_To_Acceptable_Level:
	case Search_Direction_Becomes_Too_Small:
	case Maximum_Iterations_Exceeded:
	case Maximum_CpuTime_Exceeded: return 1;
	case Diverging_Iterates: return 3;
	case Infeasible_Problem_Detected: return 4;
	default: return 0;
	}
}

JNIEXPORT jint JNICALL Java_i2_util_BPMPDSolver_solve(JNIEnv *env, jclass cls, jdoubleArray sol, jdoubleArray opt)
{
	int i, result = 2;
	double value = 0;
	anz = n == 0 ? 0 : entries(acolcnt, acolidx, &arow, &acol);
	if (anz == 0)
		/* No entries in A: each row is the constant -rhs_i, feasible or not. */
		for (i = 0; i < m; i++)
			if (-rhs[i] < lbound[n + i] || -rhs[i] > ubound[n + i])
				result = 4;
	if (n > 0) {
		double *x = calloc(n, sizeof(double));
		IpoptProblem problem;
		qnz = entries(qcolcnt, qcolidx, &qrow, &qcol);
		problem = CreateIpoptProblem(n, lbound, ubound, anz ? m : 0, lbound + n, ubound + n, anz, qnz, 1,
				eval_f, eval_g, eval_grad_f, eval_jac_g, eval_h);
		AddIpoptNumOption(problem, "nlp_lower_bound_inf", -1e30);
		AddIpoptNumOption(problem, "nlp_upper_bound_inf", 1e30);
		AddIpoptIntOption(problem, "print_level", 0);
		AddIpoptStrOption(problem, "sb", "yes");
		result = code(IpoptSolve(problem, x, NULL, &value, NULL, NULL, NULL, NULL));
		FreeIpoptProblem(problem);
		(*env)->SetDoubleArrayRegion(env, sol, 0, n, x);
		free(x);
	}
	(*env)->SetDoubleArrayRegion(env, opt, 0, 1, &value);
	return result;
}
