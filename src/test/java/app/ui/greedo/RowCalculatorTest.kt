/*
 * Checks how RowCalculator splits items into rows from their ratios: an item given -2.0 closes any
 * row still open, takes a row of its own, and the items after it begin a new row.
 */
package app.ui.greedo

import org.junit.Assert.assertEquals
import org.junit.Test

class RowCalculatorTest {

    /** Rows 1080 px wide, aiming at 600 px high, for items of these aspect ratios and then 1.0. */
    private fun rows(vararg ratios: Double) =
        RowCalculator { ratios.getOrElse(it) { 1.0 } }.apply { contentWidth = 1080 }

    @Test
    fun aFullWidthItemTakesARowOfItsOwnAfterAnyPendingRow() {
        // Items 0 and 1 (0.5 each) share row 0; item 2 is row 1 alone, starting at index 2; items
        // 3 and 4 form row 2, starting at index 3.
        val afterPending = rows(0.5, 0.5, -2.0, 1.0, 1.0)
        assertEquals(listOf(0, 0, 1, 2, 2), (0..4).map { afterPending.getRowIndex(it) })
        assertEquals(listOf(0, 2, 3), (0..2).map { afterPending.getRowStart(it) })

        // With nothing open before it, the first item is row 0 alone, and the other two begin row
        // 1 at index 1.
        val first = rows(-2.0, 1.0, 1.0)
        assertEquals(listOf(0, 1, 1), (0..2).map { first.getRowIndex(it) })
        assertEquals(listOf(0, 1), (0..1).map { first.getRowStart(it) })
    }
}
