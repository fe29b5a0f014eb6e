/*
 * Tests GoalRow directly: keeping its rows sorted by variable id in arrays that grow, folding a
 * substituted LinearRow into its strengths and constant, and choosing the entering row while some
 * ids are excluded.
 */
package app.solver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class GoalRowTest {

    /**
     * The arrays start at 2 and 4 slots so that three insertions make both grow; they double, to 4
     * and 8.
     */
    private fun goal(): GoalRow = GoalRow(null).apply {
        rows = arrayOfNulls(2)
        sortedRows = arrayOfNulls(4)
        cursor = Cursor()
    }

    /**
     * The given numbers fill values from index 0; these tests use index 0 and index 8.
     */
    private fun variable(id: Int, vararg values: Float) = SolverVariable(id).apply { values.copyInto(this.values) }

    @Test
    fun rowsAreAddedGrowingTheArraysAndRemovedKeepingOrder() {
        val goal = goal()
        val a = variable(1); val b = variable(2); val c = variable(3)
        listOf(a, b, c).forEach { goal.insertSorted(it) }
        assertEquals(3, goal.rowCount)
        assertEquals(4, goal.rows.size)
        assertEquals(8, goal.sortedRows.size)
        assertTrue(a.inGoal && b.inGoal && c.inGoal)
        assertSame(goal, c.goal)
        goal.removeRow(b)
        assertEquals(listOf(a, c), goal.rows.take(goal.rowCount))
        assertFalse(b.inGoal)
        // Removing a row that is no longer in the goal changes nothing.
        goal.removeRow(b)
        assertEquals(2, goal.rowCount)
        assertFalse(goal.isEmpty)
        val d = variable(2)
        goal.insertSorted(d)
        assertEquals("kept in id order", listOf(a, d, c), goal.rows.take(goal.rowCount))
    }

    @Test
    fun aSubstitutedRowAddsItsStrengthsScaledAndDropsCancelledEntries() {
        val goal = goal()
        val x = variable(0, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.5f)
        val kept = variable(1, 0.3f)
        val gone = variable(2, 0.5f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.25f)
        val fresh = variable(3, 9f, 9f)
        goal.insertSorted(x); goal.insertSorted(kept); goal.insertSorted(gone)
        val row = LinearRow(null).apply {
            variable = x
            constant = 3f
            variables.put(fresh, 2f)
            variables.put(gone, -0.5f)
            variables.put(kept, 0.6f)
        }
        // x leaves the goal and the row's entries take its place, scaled by their coefficients:
        // kept becomes 0.3 + 1×0.6 = 0.9 and 0 + 0.5×0.6 = 0.3; gone becomes 0.5 − 0.5 = 0 and
        // 0.25 − 0.25 = 0 and is dropped; fresh, new to the goal, gets 1×2 = 2 and 0.5×2 = 1 in
        // place of its old 9s.
        goal.addGoalRows(LinearSystem(), row, false)

        assertEquals(listOf(kept, fresh), goal.rows.take(goal.rowCount))
        assertEquals(listOf(2f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f), fresh.values.toList())
        assertEquals(0.9f, kept.values[0], 1e-6f)
        assertEquals(0.3f, kept.values[8], 1e-6f)
        assertFalse(gone.inGoal || x.inGoal)
        // The constant gains 3 times each coefficient: 6 − 1.5 + 1.8 = 6.3.
        assertEquals(3f * 2f + 3f * -0.5f + 3f * 0.6f, goal.constant, 1e-6f)
        fun entry(v: SolverVariable) = "[ " + v.values.joinToString(" ") + " ] " + v
        assertEquals(" goal -> (" + goal.constant + ") : " + entry(kept) + " " + entry(fresh) + " ", goal.toString())
    }

    @Test
    fun theEnteringRowIsTheSmallestFromTheLastEntryDownAmongAllowedOnes() {
        val goal = goal()
        val positive = variable(0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f)
        val small = variable(1, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -1f)
        val smaller = variable(2, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, -2f)
        val zero = variable(3)
        listOf(positive, small, smaller, zero).forEach { goal.insertSorted(it) }
        // Only negative entries are chosen here: smaller (−2) beats small (−1), excluding id 2
        // leaves small, and excluding ids 1 and 2 leaves only positive and zero, which give null.
        assertSame(smaller, goal.findEnteringRow(BooleanArray(4)))
        assertSame(small, goal.findEnteringRow(booleanArrayOf(false, false, true, false)))
        assertNull(goal.findEnteringRow(booleanArrayOf(false, true, true, false)))
    }
}
