/*
 * A solver variable identified by its id, which toString also uses, printing "v" followed by the
 * id.
 */
package app.solver;

/**
 * A variable of the goal row: its id orders the goal's rows, and values holds its 9-entry strength
 * vector.
 */
public final class SolverVariable {
    public final int id;
    public final float[] values = new float[9];
    public boolean inGoal;
    public GoalRow goal;

    public SolverVariable(int id) {
        this.id = id;
    }

    /**
     * Only records the goal; inGoal is left as it is.
     */
    public void addToGoal(GoalRow goal) {
        this.goal = goal;
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
