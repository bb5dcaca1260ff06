/*
 * Shared base for the game tests. startGame builds MenuActivity, taps Start Game, and builds
 * MainActivity from the intent the menu fired, storing it in game for every helper. The helpers
 * read views and the current question by answer number 1 to 4, tap answers, and find and press
 * dialog buttons. waitUntil is the one way to wait for the timers. stopGame runs after every test,
 * even when startGame was never called.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Starts a game as the menu's Start Game does. The game's timers run on their own threads in
 * real time, so the tests wait real time and idle the main looper; the timers stop after each
 * test.
 */
abstract class GameTestSupport {

    /**
     * Set only by startGame, so helpers used before it throw.
     */
    lateinit var game: MainActivity

    fun startGame(): MainActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<TextView>(R.id.txtStartGame).performClick()
        // Building from the menu's started intent carries over whatever extras Start Game put on
        // it.
        game = Robolectric.buildActivity(MainActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        return game
    }//end startGame()

    @After
    fun stopGame() {
        // Tests that never started a game have nothing to cancel.
        if (!::game.isInitialized) return
        // A running task waits for the main looper and may start the next timer, so cancel and
        // idle until none is left.
        repeat(3) {
            game.tmrTypeQuestionPart.cancel()
            game.tmrCountdown.cancel()
            game.tmrAddPoints.cancel()
            game.tmrHighlightCorrectAnswer.cancel()
            game.tmrNextQuestion.cancel()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }//end stopGame()

    /**
     * Polls every 20 ms and idles the main looper before each check, so posted timer work lands in
     * the views; fails the test after the given seconds, 20 by default.
     */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out after $seconds s")
            Thread.sleep(20)
        }
    }//end waitUntil()

    /**
     * Waits until the board is cleared for question number counter, then until it is typed.
     */
    fun waitForQuestion(counter: Int) {
        waitUntil { game.QuestionCounter == counter && text(R.id.txtMessage).isEmpty() }
        waitUntil { text(R.id.txtQuestion).isNotEmpty() }
        assertTrue(game.CurrentQuestion.questionText.startsWith(text(R.id.txtQuestion)))
    }//end waitForQuestion()

    fun text(id: Int) = game.findViewById<TextView>(id).text.toString()

    /**
     * Answer numbers run 1 to 4 and map to views A to D; any other number throws from the list
     * index.
     */
    fun answerView(answer: Int): TextView =
        game.findViewById<TextView>(listOf(R.id.txtAnswerA, R.id.txtAnswerB, R.id.txtAnswerC, R.id.txtAnswerD)[answer - 1])

    fun answerText(answer: Int) = with(game.CurrentQuestion) { listOf(answer1Text, answer2Text, answer3Text, answer4Text)[answer - 1] }

    /**
     * Matches by text, so it relies on the four answer texts being distinct, as GameTest checks.
     */
    fun correctAnswer() = (1..4).first { answerText(it) == game.CurrentQuestion.correctAnswerText }

    /**
     * The first answer number that is not the correct one.
     */
    fun wrongAnswer() = (1..4).first { it != correctAnswer() }

    fun tap(answer: Int) = answerView(answer).performClick()

    /**
     * Throws ClassCastException if the background is not a plain color.
     */
    fun background(answer: Int) = (answerView(answer).background as ColorDrawable).color

    fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Idles after the click so the button's handler and any dismissal have run before the caller
     * checks.
     */
    fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }//end click()

    fun pressBack() {
        // Both key down and key up are sent, since the activity acts on back only once the key is
        // released.
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        game.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }//end pressBack()
}//end class
