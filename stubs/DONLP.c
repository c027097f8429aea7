/* Stand-in for the native DONLP module behind DONLP.java: libmatheval parses and evaluates
 * the strings, NLopt's SLSQP method minimizes. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <matheval.h>
#include <nlopt.h>

#define LEN(a) (*e)->GetArrayLength(e, a)

/* Function k (0 the objective, then the equality, then the inequality constraints) is ev[k*(n+1)],
 * its derivative after variable j ev[k*(n+1)+1+j]. */
static void **ev;
static char **name;
static double *val;
static int n, np, me, mi, diffcounter, optite, rmode;

static double eval(int i) { return evaluator_evaluate(ev[i], n + np, name, val); }

/* NLopt wants c(x) <= 0, so the sign of an inequality c(x) >= 0 is turned. */
static double con(unsigned nx, const double *x, double *g, void *d) {
	int j, k = (long) d;
	double s = k > me ? -1 : 1;
	memcpy(val, x, nx * sizeof *x);
	for (j = 0; g && j < n; j++) g[j] = s * eval(k * (n + 1) + 1 + j);
	return s * eval(k * (n + 1));
}

static double fun(unsigned nx, const double *x, double *g, void *d) {
	if (g) diffcounter++;
	return con(nx, x, g, 0);
}

static void *get(JNIEnv *e, jstring s, int parse) {
	const char *c = (*e)->GetStringUTFChars(e, s, 0);
	void *p = parse ? evaluator_create((char *) c) : strdup(c);
	(*e)->ReleaseStringUTFChars(e, s, c);
	return p;
}

static int put(JNIEnv *e, jobjectArray a, int k, int grad) {
	int i, bad = 0;
	for (i = 0; i < LEN(a); i++)
		bad |= !(ev[grad ? (k + i / n) * (n + 1) + 1 + i % n : (k + i) * (n + 1)] = get(e, (*e)->GetObjectArrayElement(e, a, i), 1));
	return bad;
}

JNIEXPORT jint JNICALL Java_DONLP_SetOptim0(JNIEnv *e, jclass c, jstring obs, jobjectArray vars,
		jobjectArray params, jobjectArray gradobs, jobjectArray cg, jobjectArray cu, jobjectArray gg, jobjectArray gu) {
	int i;
	if (LEN(gradobs) != LEN(vars) || LEN(gg) != LEN(cg) * LEN(vars) || LEN(gu) != LEN(cu) * LEN(vars)) return 1;
	n = LEN(vars); np = LEN(params); me = LEN(cg); mi = LEN(cu); diffcounter = 0;
	ev = realloc(ev, (1 + me + mi) * (n + 1) * sizeof *ev);
	name = realloc(name, (n + np) * sizeof *name);
	val = realloc(val, (n + np) * sizeof *val);
	for (i = 0; i < n + np; i++) name[i] = get(e, (*e)->GetObjectArrayElement(e, i < n ? vars : params, i < n ? i : i - n), 0);
	return !(ev[0] = get(e, obs, 1)) | put(e, gradobs, 0, 1) | put(e, cg, 1, 0) | put(e, gg, 1, 1)
		| put(e, cu, 1 + me, 0) | put(e, gu, 1 + me, 1);
}

JNIEXPORT jint JNICALL Java_DONLP_NOsetRandR(JNIEnv *e, jclass c, jdouble i) { srand48((long) i); return 0; }

JNIEXPORT jint JNICALL Java_DONLP_NOsetr(JNIEnv *e, jclass c, jint i) { rmode = i; return 0; }

JNIEXPORT jint JNICALL Java_DONLP_NOgetdiffcounter(JNIEnv *e, jclass c) { return diffcounter; }

JNIEXPORT jint JNICALL Java_DONLP_NOgetOptite(JNIEnv *e, jclass c) { return optite; }

/* A failed run, or one stopped at its evaluation limit, restarts from the point reached (see README). */
JNIEXPORT void JNICALL Java_DONLP_NOptim(JNIEnv *e, jclass c, jdoubleArray work, jdoubleArray param) {
	double x[n], f, rad = 1;
	int j, k;
	nlopt_opt o = nlopt_create(NLOPT_LD_SLSQP, n);
	(*e)->GetDoubleArrayRegion(e, work, 0, n, x);
	(*e)->GetDoubleArrayRegion(e, param, 0, np, val + n);
	nlopt_set_min_objective(o, fun, 0);
	for (k = 1; k <= me + mi; k++)
		(k > me ? nlopt_add_inequality_constraint : nlopt_add_equality_constraint)(o, con, (void *) (long) k, 1e-12);
	nlopt_set_xtol_rel(o, 1e-12);
	nlopt_set_maxeval(o, 1000);
	for (k = 0; ((optite = nlopt_optimize(o, x, &f)) < 0 || optite == NLOPT_MAXEVAL_REACHED) && k < 10; k++) {
		for (j = 0; j < n && rmode < 2; j++) x[j] += rad * (2 * drand48() - 1);
		if (rmode == 1) rad *= 2;
	}
	nlopt_destroy(o);
	(*e)->SetDoubleArrayRegion(e, work, 0, n, x);
}
