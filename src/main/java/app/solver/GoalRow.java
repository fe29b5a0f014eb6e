/*
 * Goal row for a linear solver that keeps its member variables in rows, each carrying a nine-entry
 * strength vector in values. addGoalRows folds a defining row into the goal: it adds that row's
 * scaled coefficients into member vectors, inserts new variables through insertSorted, drops
 * members whose vector becomes all zero, and removes the substituted variable. findEnteringRow
 * then picks a candidate by comparing vectors from index 8 down. The constructor does not set
 * rows, sortedRows or cursor, so they must be assigned before any method runs, and the single
 * cursor is overwritten by most methods.
 */
package app.solver;

import java.util.Arrays;

public final class GoalRow extends LinearRow {

    /**
     * Live entries occupy rows[0, rowCount); slots beyond that may hold stale references.
     */
    public SolverVariable[] rows;

    /**
     * Scratch buffer whose contents matter only while insertSorted is sorting.
     */
    public SolverVariable[] sortedRows;

    public int rowCount;

    public Cursor cursor;

    /** Points at the variable whose strength vector is currently read or edited. */
    public final class Cursor {

        public SolverVariable row;

        public Cursor() {
        }

        @Override
        public final String toString() {
            // Prints the row's nine strength values in index order, then the row itself; with no
            // row it prints just "[ ] null".
            String str = "[ ";
            if (this.row != null) {
                for (int i = 0; i < 9; i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    sb.append(this.row.values[i]);
                    sb.append(' ');
                    str = sb.toString();
                }
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append(str);
            sb2.append("] ");
            sb2.append(this.row);
            return sb2.toString();
        }
    }

    public GoalRow(ConfigBinding configBinding) {
        super(configBinding);
    }

    @Override
    public final boolean isEmpty() {
        return this.rowCount == 0;
    }

    public final void insertSorted(SolverVariable solverVariable) {
        int i = this.rowCount + 1;
        SolverVariable[] solverVariableArr = this.rows;
        // Grows before writing when the next slot would not fit: rows doubles, and sortedRows gets
        // twice the new length, so 8 full slots become 16 and 32.
        if (i > solverVariableArr.length) {
            SolverVariable[] d = Arrays.copyOf(solverVariableArr, solverVariableArr.length * 2);
            this.rows = d;
            this.sortedRows = Arrays.copyOf(d, d.length * 2);
        }
        SolverVariable[] solverVariableArr2 = this.rows;
        int i2 = this.rowCount;
        solverVariableArr2[i2] = solverVariable;
        this.rowCount = i2 + 1;
        // A sort runs only when the new id is below the previous last entry's id. With ids [2,5],
        // adding 3 copies three entries into sortedRows, sorts them with RowComparator and copies
        // them back, while adding 7 skips the sort.
        if (this.rowCount > 1) {
            SolverVariable solverVariable2 = solverVariableArr2[i2 - 1];
            if (solverVariable2.id > solverVariable.id) {
                for (int i3 = 0; i3 < this.rowCount; i3++) {
                    this.sortedRows[i3] = this.rows[i3];
                }
                SolverVariable[] solverVariableArr3 = this.sortedRows;
                int i4 = this.rowCount;
                Arrays.sort(solverVariableArr3, 0, i4, new RowComparator());
                for (int i5 = 0; i5 < this.rowCount; i5++) {
                    this.rows[i5] = this.sortedRows[i5];
                }
            }
        }
        // Marks the variable as a member, so addGoalRows later adds into its vector instead of
        // overwriting it.
        solverVariable.inGoal = true;
        solverVariable.addToGoal(this);
    }

    public final void removeRow(SolverVariable solverVariable) {
        int i = this.rowCount;
        // Searches by identity; if the variable is absent, rowCount and inGoal stay unchanged.
        for (int i2 = 0; i2 < i; i2++) {
            if (this.rows[i2] == solverVariable) {
                int i3 = this.rowCount;
                // Shifts later entries left to keep their order; the old last slot keeps a stale
                // reference outside rowCount.
                for (int i4 = i2; i4 < i3 - 1; i4++) {
                    SolverVariable[] solverVariableArr = this.rows;
                    solverVariableArr[i4] = solverVariableArr[i4 + 1];
                }
                this.rowCount--;
                solverVariable.inGoal = false;
                return;
            }
        }
    }

    @Override
    public final void addGoalRows(LinearSystem linearSystem, LinearRow linearRow, boolean z) {
        // A row with no defining variable leaves the goal unchanged.
        SolverVariable solverVariable = linearRow.variable;
        if (solverVariable != null) {
            RowVariables rowVariables = linearRow.variables;
            int size = rowVariables.size();
            for (int i = 0; i < size; i++) {
                SolverVariable variableAt = rowVariables.variableAt(i);
                float valueAt = rowVariables.valueAt(i);
                this.cursor.row = variableAt;
                if (variableAt.inGoal) {
                    boolean z2 = true;
                    for (int i2 = 0; i2 < 9; i2++) {
                        float[] fArr = this.cursor.row.values;
                        // For example, an existing value of 0.5 plus 1 × -0.50003 gives -0.00003,
                        // which is below 1e-4 and is snapped to 0.
                        fArr[i2] = fArr[i2] + (solverVariable.values[i2] * valueAt);
                        // Values this close to zero are treated as zero
                        if (Math.abs(fArr[i2]) < 1.0E-4f) {
                            this.cursor.row.values[i2] = 0.0f;
                        } else {
                            z2 = false;
                        }
                    }
                    // If all nine entries ended at zero, the variable is dropped from the goal.
                    if (z2) {
                        removeRow(this.cursor.row);
                    }
                } else {
                    for (int i3 = 0; i3 < 9; i3++) {
                        float f = solverVariable.values[i3];
                        // A zero coefficient writes 0 directly, clearing anything left in that
                        // slot from earlier use.
                        if (f == 0.0f) {
                            this.cursor.row.values[i3] = 0.0f;
                        } else {
                            float f2 = f * valueAt;
                            if (Math.abs(f2) < 1.0E-4f) {
                                f2 = 0.0f;
                            }
                            this.cursor.row.values[i3] = f2;
                        }
                    }
                    insertSorted(variableAt);
                }
                // The goal constant absorbs the row constant scaled by each variable's
                // coefficient, once per variable in the row.
                this.constant += linearRow.constant * valueAt;
            }
            // The substituted variable is removed only after its row has been folded in.
            removeRow(solverVariable);
        }
    }

    /**
     * Returns the allowed row whose strength vector, compared from the last entry down,
     * is the smallest: the first pick must have a negative leading entry.
     */
    @Override
    public final SolverVariable findEnteringRow(boolean[] zArr) {
        // Index of the best candidate so far, or -1 while none has qualified.
        int i = -1;
        for (int i2 = 0; i2 < this.rowCount; i2++) {
            SolverVariable solverVariable = this.rows[i2];
            // zArr is indexed by variable id, and a true entry excludes that variable.
            if (!zArr[solverVariable.id]) {
                this.cursor.row = solverVariable;
                boolean z = false;
                if (i == -1) {
                    // With no candidate yet, the scan goes from index 8 down to the first nonzero
                    // entry: a negative entry qualifies, and a positive entry or an all-zero
                    // vector does not. For example, index 8 at 0 and index 7 at -2 qualifies.
                    for (int i3 = 8; -1 < i3; i3--) {
                        float f = this.cursor.row.values[i3];
                        if (f > 0.0f) {
                            break;
                        } else if (f < 0.0f) {
                            z = true;
                            break;
                        }
                    }
                } else {
                    SolverVariable solverVariable2 = this.rows[i];
                    // Otherwise the first entry, from index 8 down, where the two vectors differ
                    // decides, and the candidate wins only if it is smaller there; equal vectors
                    // keep the earlier one.
                    for (int i4 = 8; -1 < i4; i4--) {
                        float f2 = solverVariable2.values[i4];
                        float f3 = this.cursor.row.values[i4];
                        if (f3 != f2) {
                            if (f3 < f2) {
                                z = true;
                            }
                            break;
                        }
                    }
                }
                if (z) {
                    i = i2;
                }
            }
        }
        if (i == -1) {
            return null;
        }
        return this.rows[i];
    }

    @Override
    public final String toString() {
        // Builds " goal -> (constant) : " followed by each entry printed through the shared
        // cursor, which is left pointing at the last entry.
        String sb = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < this.rowCount; i++) {
            this.cursor.row = this.rows[i];
            sb = sb + this.cursor + " ";
        }
        return sb;
    }
}
