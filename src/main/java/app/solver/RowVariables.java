/*
 * Two parallel lists keep each variable at the same index as its coefficient, and put keeps them
 * aligned by replacing or appending in both.
 */
package app.solver;

import java.util.ArrayList;

/** The terms of a row: variables with their coefficients, in the order they were put. */
public final class RowVariables {
    private final ArrayList<SolverVariable> variables = new ArrayList<>();
    private final ArrayList<Float> values = new ArrayList<>();

    public void put(SolverVariable variable, float value) {
        // indexOf compares with equals, which SolverVariable does not override, so this matches
        // the same object, by a linear scan.
        int i = variables.indexOf(variable);
        if (i >= 0) {
            // A repeated put keeps the first position: put(v, 1f) then put(v, 3f) leaves a single
            // term for v with the value 3.
            values.set(i, value);
        } else {
            variables.add(variable);
            values.add(value);
        }
    }

    public int size() {
        return variables.size();
    }

    public SolverVariable variableAt(int i) {
        return variables.get(i);
    }

    public float valueAt(int i) {
        return values.get(i);
    }
}
