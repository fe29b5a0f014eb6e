package app.solver;

/** The system a goal row belongs to; GoalRow takes it as a parameter only. */
public final class LinearSystem {
}
