package bratenia.ccma.h.b.a.fit;

import bratenia.utils.logging.Log;
import bratenia.utils.ranges.Interval;

import com.joptimizer.functions.ConvexMultivariateRealFunction;
import com.joptimizer.functions.LinearMultivariateRealFunction;
import com.joptimizer.functions.PSDQuadraticMultivariateRealFunction;
import com.joptimizer.optimizers.JOptimizer;
import com.joptimizer.optimizers.OptimizationRequest;

import java.util.List;

import org.apache.commons.math4.legacy.linear.ArrayRealVector;
import org.apache.commons.math4.legacy.linear.DiagonalMatrix;
import org.apache.commons.math4.legacy.linear.RealMatrix;
import org.apache.commons.math4.legacy.linear.RealVector;

/**
 * Routines for the quadratic programming solution of the least squares problem subject to simple bounds,
 * including an iteratively reweighted variant.
 **/
public class BoundedLeastSquares {
    /**
     * Solver iteration cap shared by every call of solveBoundedLeastSquares.
     */
    static int maxIterations = 500;
    /**
     * Indexed by the status code of a QpResult: 0 means no error, and 3 is set when the system is
     * not positive semi-definite.
     */
    public static final String[] ERROR_MESSAGES = new String[] { "no error", "Infeasible problem",
            "The Linear system is undetermined (fewer equations than unknwons.",
            "The Linear system is not positive semi-definnite.", "No compounds could be found in the specifed region(s).", "", "", "", "", "" };

    /**
     * Solves the bounded least squares problem repeatedly, reweighting the data after each iteration:
     * points with a positive residual keep their base weight, all others are scaled by the threshold.
     * 
     * @param matrix the system matrix
     * @param isTransposed use the transposed version of the matrix
     * @param data the data to fit
     * @param weights the base weights, or null for unit weights
     * @param intervals the lower and upper bounds of each coefficient
     * @param iterations the maximum number of iterations
     * @param threshold the weight factor for points without a positive residual
     * @return the solution result
     */
    public static QpResult solveIterativelyReweighted(RealMatrix matrix, boolean isTransposed, ArrayRealVector data, double[] weights, List intervals, int iterations,
            double threshold) {
        // If iterations is zero, the loop never runs and this empty result in current is returned.
        QpResult last = new QpResult();
        QpResult current = new QpResult();
        ArrayRealVector wt = (weights == null) ? new ArrayRealVector(data.getDimension(), 1.0) : new ArrayRealVector(weights);
        ArrayRealVector baseWeights = wt.copy();

        // There is no convergence test, so every iteration runs unless a solve fails.
        for (int i = 0; i < iterations; i++) {

            Log.log("doing iteration " + i);
            // Calculating weighted least squares
            RealMatrix A;
            // Scaling both the data and the matrix rows by w makes the objective the sum of (w_j
            // r_j)^2, so a weight acts squared: 0.1 shrinks a point's share to 0.01.
            ArrayRealVector y = data.ebeMultiply(wt);
            if (isTransposed) {
                A = matrix.transpose().preMultiply(new DiagonalMatrix(wt.getDataRef()));
            } else {
                A = matrix.preMultiply(new DiagonalMatrix(wt.getDataRef()));
            }
            current = solveBoundedLeastSquares(A, false, y, intervals);

            current.setIterations(i);
            // A failed solve stops the loop and returns the latest good result, or the result
            // carrying the failure status when the first solve fails.
            if (current.getSolution() == null) {
                // Error occurred during computation.
                if (i > 0)
                    current = last;
                break;
            }
            last = current;
            // Calculating new residuals
            double[] x = current.getSolution();
            ArrayRealVector e;
            if (isTransposed)
                e = new ArrayRealVector(matrix.transpose().operate(x));
            else
                e = new ArrayRealVector(matrix.operate(x));
            // Residuals use the unweighted matrix and data, so their sign does not depend on the
            // current weights.
            RealVector residuals = data.subtract(e);

            // assign weights for next iteration
            for (int j = 0; j < residuals.getDimension(); j++) {
                // Weights are rebuilt from the base each pass, so they never compound: base 2 with
                // threshold 0.1 gives 0.2 in every pass where the residual is zero or negative.
                double cf = (residuals.getEntry(j) > 0.0) ? 1 : threshold;
                wt.setEntry(j, baseWeights.getEntry(j) * cf);
            }
        }

        return current;
    }

    /**
     * Finds the solution (minimizer) to the bounded least squares problem.
     * 
     * @param matrix the system matrix
     * @param isTransposed use the transposed version of the matrix
     * @param data the data to fit
     * @param intervals the lower and upper bounds of each coefficient
     * @return the result holding the optimal x (coefficient vector). A status code is set on the returned object
     *         when the calculation fails.
     */
    public static QpResult solveBoundedLeastSquares(RealMatrix matrix, boolean isTransposed, RealVector data, List intervals) {
        QpResult rc = new QpResult(null, 0);
        int nc = matrix.getColumnDimension();
        if (isTransposed)
            nc = matrix.getRowDimension();
        double[][] G = new double[2 * nc][nc];
        double[] H = new double[2 * nc];

        PSDQuadraticMultivariateRealFunction objectiveFunction;
        ConvexMultivariateRealFunction[] inequalities = new ConvexMultivariateRealFunction[2 * nc];

        // lower bounds in the first half, upper bounds in the second half
        for (int i = 0; i < nc; i++) {
            // Solver constraints take the form f(x) <= 0, so the rows are -x + lower <= 0 and x -
            // upper <= 0. For [0, 5] that gives -x <= 0 and x - 5 <= 0.
            G[i][i] = -1.0;
            H[i] = ((Interval) intervals.get(i)).getLower();
            G[i + nc][i] = 1.0;
            H[i + nc] = -((Interval) intervals.get(i)).getUpper();
        }

        for (int i = 0; i < 2 * nc; i++) {
            inequalities[i] = new LinearMultivariateRealFunction(G[i], H[i]);
        }

        // The solver starts from each interval's initial value.
        double[] init = new double[nc];
        for (int i = 0; i < nc; i++)
            init[i] = ((Interval) intervals.get(i)).getInitialValue();

        // optimization problem
        RealMatrix C;
        RealVector d;
        // Minimising |Ax - b|^2 = x'A'Ax - 2b'Ax + b'b matches the solver form 0.5 x'Px + q'x with
        // P = 2A'A and q = -2A'b. The constant b'b is dropped since it does not move the
        // minimiser. When transposed, A is matrix', so A'A becomes matrix * matrix'.
        if (isTransposed) {
            C = matrix.multiply(matrix.transpose()).scalarMultiply(2.0);
            d = matrix.operate(data).mapMultiplyToSelf(-2.0);
        } else {
            C = matrix.preMultiply(matrix.transpose()).scalarMultiply(2.0);
            d = matrix.transpose().operate(data).mapMultiplyToSelf(-2.0);
        }
        try {

            objectiveFunction = new PSDQuadraticMultivariateRealFunction(C.getData(), d.toArray(), 0, true);
            OptimizationRequest or = new OptimizationRequest();
            or.setMaxIteration(maxIterations);
            or.setF0(objectiveFunction);
            or.setFi(inequalities);
            or.setInitialPoint(init);
            or.setCheckProgressConditions(true);
            or.setCheckKKTSolutionAccuracy(true);

            JOptimizer opt = new JOptimizer();
            opt.setOptimizationRequest(or);
            opt.optimize();
            rc.setSolution(opt.getOptimizationResponse().getSolution());
        } catch (Exception e) {
            Log.log("output from BoundedLinearLeastSquares");
            Log.logException(e);
            Log.log("return code= " + e.toString());
            rc.setSolution(null);
            // Any solver exception leaves the solution null. The message text selects status 3,
            // and every other exception gives 9.
            if (e.toString().contains("Not positive semi-definite matrix"))
                rc.setStatus(3);
            else
                rc.setStatus(9);
        }
        return rc;
    }
}
