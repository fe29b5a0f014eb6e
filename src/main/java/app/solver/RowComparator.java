/*
 * Sorts in ascending id order; Integer.compare avoids the overflow that subtracting ids could
 * give.
 */
package app.solver;

import java.util.Comparator;

/** Orders the goal's rows by variable id. */
public final class RowComparator implements Comparator<SolverVariable> {
    @Override
    public int compare(SolverVariable a, SolverVariable b) {
        return Integer.compare(a.id, b.id);
    }
}
