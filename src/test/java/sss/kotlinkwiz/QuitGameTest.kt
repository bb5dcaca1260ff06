/*
 * Checks the back key in a game. While GameInProgress is true, back opens a confirmation dialog:
 * its negative button resumes play and its positive button finishes the activity. Otherwise back
 * finishes at once.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuitGameTest : GameTestSupport() {

    @Test
    fun backDuringAGameAsksFirst() {
        startGame()
        pressBack()
        val dialog = latestDialog()!!
        assertEquals("End This Game Right Now?", shadowOf(dialog).title)

        click(dialog, AlertDialog.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing)
        assertFalse(game.isFinishing)
        val typed = text(R.id.txtQuestion).length
        // Typing that goes on after No shows the timers were left running.
        waitUntil { text(R.id.txtQuestion).length > typed }

        pressBack()
        click(latestDialog()!!, AlertDialog.BUTTON_POSITIVE)
        assertTrue(game.isFinishing)
        // The game's timers stop with it, so the board no longer changes.
        val board = listOf(R.id.txtQuestion, R.id.txtAnswerA, R.id.txtAnswerB, R.id.txtTimePoints)
        val shown = board.map { text(it) }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, board.map { text(it) })
    }//end backDuringAGameAsksFirst()

    @Test
    fun backOutsideAGameFinishesAtOnce() {
        startGame()
        // With the flag cleared, the back key skips the dialog.
        game.GameInProgress = false
        pressBack()
        assertTrue(game.isFinishing)
    }//end backOutsideAGameFinishesAtOnce()
}//end class
