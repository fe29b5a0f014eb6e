/*
 * Row of the solver made of a defining variable, a constant and its terms in a RowVariables; in
 * this class the two goal methods do nothing.
 */
package app.solver;

/**
 * A row of the linear system: variable = constant + sum of the terms in variables.
 */
public class LinearRow {
    /**
     * Null until a variable is assigned, which isEmpty tests.
     */
    public SolverVariable variable;
    public final RowVariables variables = new RowVariables();
    public float constant;

    public LinearRow(ConfigBinding cache) {
    }

    /**
     * A row counts as empty only with no variable, a zero constant and no terms, so a row holding
     * just a nonzero constant is not empty.
     */
    public boolean isEmpty() {
        return variable == null && constant == 0f && variables.size() == 0;
    }

    /** A plain row takes no goal rows; GoalRow substitutes them into itself. */
    public void addGoalRows(LinearSystem system, LinearRow row, boolean removeFromDefinition) {
    }

    /** A plain row has no goal order to pick from; GoalRow picks the entering row. */
    public SolverVariable findEnteringRow(boolean[] avoid) {
        return null;
    }
}
