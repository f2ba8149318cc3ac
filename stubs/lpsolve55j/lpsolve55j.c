/*
 * Stand-in for the native library lpsolve55j (liblpsolve55j.so), the JNI glue that
 * lpsolve.LpSolve (com.datumbox:lpsolve:5.5.2.0) loads and that neither Maven Central nor Debian
 * ships. It implements only the natives the project calls and hands each to Debian's
 * liblpsolve55. The lprec pointer lives in the Java object's field "lp".
 */
#include <jni.h>
#include <stdint.h>
#include <lp_lib.h>

static jfieldID lpField;

static lprec *lp(JNIEnv *env, jobject self)
{
	return (lprec *) (intptr_t) (*env)->GetLongField(env, self, lpField);
}

/* Throws LpSolveException when an lp_solve call reports failure. */
static void check(JNIEnv *env, MYBOOL ok, const char *what)
{
	if (!ok)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "lpsolve/LpSolveException"), what);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_init(JNIEnv *env, jclass cls)
{
	lpField = (*env)->GetFieldID(env, cls, "lp", "J");
}

JNIEXPORT jobject JNICALL Java_lpsolve_LpSolve_makeLp(JNIEnv *env, jclass cls, jint rows, jint columns)
{
	lprec *model = make_lp(rows, columns);
	check(env, model != NULL, "make_lp failed");
	if (model == NULL)
		return NULL;
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) (intptr_t) model);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_deleteLp(JNIEnv *env, jobject self)
{
	if (lp(env, self) != NULL)
		delete_lp(lp(env, self));
	(*env)->SetLongField(env, self, lpField, 0);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setVerbose(JNIEnv *env, jobject self, jint verbose)
{
	set_verbose(lp(env, self), verbose);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setColName(JNIEnv *env, jobject self, jint column, jstring name)
{
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	MYBOOL ok = set_col_name(lp(env, self), column, (char *) chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	check(env, ok, "set_col_name failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setObjFn(JNIEnv *env, jobject self, jdoubleArray row)
{
	jdouble *values = (*env)->GetDoubleArrayElements(env, row, NULL);
	MYBOOL ok = set_obj_fn(lp(env, self), values);
	(*env)->ReleaseDoubleArrayElements(env, row, values, JNI_ABORT);
	check(env, ok, "set_obj_fn failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_strSetObjFn(JNIEnv *env, jobject self, jstring row)
{
	const char *chars = (*env)->GetStringUTFChars(env, row, NULL);
	MYBOOL ok = str_set_obj_fn(lp(env, self), (char *) chars);
	(*env)->ReleaseStringUTFChars(env, row, chars);
	check(env, ok, "str_set_obj_fn failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setMaxim(JNIEnv *env, jobject self)
{
	set_maxim(lp(env, self));
}

JNIEXPORT jboolean JNICALL Java_lpsolve_LpSolve_setAddRowmode(JNIEnv *env, jobject self, jboolean on)
{
	return set_add_rowmode(lp(env, self), on) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_addConstraintex(JNIEnv *env, jobject self, jint count,
		jdoubleArray row, jintArray colno, jint type, jdouble rh)
{
	jdouble *values = (*env)->GetDoubleArrayElements(env, row, NULL);
	jint *columns = (*env)->GetIntArrayElements(env, colno, NULL);
	MYBOOL ok = add_constraintex(lp(env, self), count, values, columns, type, rh);
	(*env)->ReleaseIntArrayElements(env, colno, columns, JNI_ABORT);
	(*env)->ReleaseDoubleArrayElements(env, row, values, JNI_ABORT);
	check(env, ok, "add_constraintex failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_strAddConstraint(JNIEnv *env, jobject self, jstring row, jint type, jdouble rh)
{
	const char *chars = (*env)->GetStringUTFChars(env, row, NULL);
	MYBOOL ok = str_add_constraint(lp(env, self), (char *) chars, type, rh);
	(*env)->ReleaseStringUTFChars(env, row, chars);
	check(env, ok, "str_add_constraint failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setBounds(JNIEnv *env, jobject self, jint column, jdouble lower, jdouble upper)
{
	check(env, set_bounds(lp(env, self), column, lower, upper), "set_bounds failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setInt(JNIEnv *env, jobject self, jint column, jboolean isInt)
{
	check(env, set_int(lp(env, self), column, isInt), "set_int failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_writeLp(JNIEnv *env, jobject self, jstring file)
{
	const char *chars = (*env)->GetStringUTFChars(env, file, NULL);
	MYBOOL ok = write_lp(lp(env, self), (char *) chars);
	(*env)->ReleaseStringUTFChars(env, file, chars);
	check(env, ok, "write_lp failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setTimeout(JNIEnv *env, jobject self, jlong seconds)
{
	set_timeout(lp(env, self), seconds);
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_solve(JNIEnv *env, jobject self)
{
	return solve(lp(env, self));
}

JNIEXPORT jdouble JNICALL Java_lpsolve_LpSolve_getObjective(JNIEnv *env, jobject self)
{
	return get_objective(lp(env, self));
}

JNIEXPORT jdoubleArray JNICALL Java_lpsolve_LpSolve_getPtrVariables(JNIEnv *env, jobject self)
{
	REAL *values;
	jint columns = get_Ncolumns(lp(env, self));
	jdoubleArray result;
	check(env, get_ptr_variables(lp(env, self), &values), "get_ptr_variables failed");
	if ((*env)->ExceptionCheck(env))
		return NULL;
	result = (*env)->NewDoubleArray(env, columns);
	(*env)->SetDoubleArrayRegion(env, result, 0, columns, values);
	return result;
}
