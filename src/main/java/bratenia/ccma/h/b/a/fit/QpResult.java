/*
 * Carries a quadratic-programming solver's outcome, made up of the solution vector, a status code
 * and an iteration count that starts at 0 in both constructors.
 */
package bratenia.ccma.h.b.a.fit;

public class QpResult {
	double[] solution;
	Integer status;
	int iterations;
	
	public QpResult(double[] sol, int st) {
		solution = sol;
		status = st;
		iterations = 0;
	}
	public QpResult() {
		solution = null;
		status = null;
		iterations = 0;
	}
	
	public double[] getSolution() {
		return solution;
	}
	
	public void setSolution(double[] sol) {
		solution = sol;
	}
	
	/**
	 * status is an Integer unboxed here, so on an instance from the no-argument constructor
	 * setStatus must be called first.
	 */
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int stCode) {
		status = stCode;
	}
	
	public int getIterations() {
		return iterations;
	}
	
	public void setIterations(int iter) {
		iterations = iter;
	}
}
