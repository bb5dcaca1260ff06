/*
 * Plays single turns of a started game and checks the board: the typing of the question, the
 * countdown, the colors and messages for right and wrong answers, the timeout, and the game-over
 * dialog after the twelfth question. Each test waits on visible text through waitUntil, because
 * the timers tick in real time and reach the views only when the main looper idles.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameTest : GameTestSupport() {

    @Test
    fun aQuestionIsTypedThenItsAnswersThenTimePointsCountDown() {
        startGame()
        val question = game.CurrentQuestion.questionText
        // The timers change the views only through the main thread, so nothing moves until it runs.
        val typedBeforeIdle = text(R.id.txtQuestion)
        Thread.sleep(300)
        assertEquals(typedBeforeIdle, text(R.id.txtQuestion))
        // Partly typed means some but not all characters are shown, and what shows must be a
        // prefix of the question.
        waitUntil { text(R.id.txtQuestion).length in 1 until question.length }
        assertTrue(question.startsWith(text(R.id.txtQuestion)))
        assertEquals("", text(R.id.txtAnswerA))

        waitUntil { text(R.id.txtMessage) == "ANSWER NOW" }
        assertEquals(question, text(R.id.txtQuestion))
        assertEquals("100", text(R.id.txtTimePoints))

        // Waiting past the first tick ensures all the answers were placed before they are checked.
        waitUntil { text(R.id.txtTimePoints) == "98" }
        for (answer in 1..4) assertEquals(answerText(answer), answerView(answer).text.toString())
        // Four distinct texts catch one answer view being filled twice.
        assertEquals(4, (1..4).map { answerText(it) }.toSet().size)
    }//end aQuestionIsTypedThenItsAnswersThenTimePointsCountDown()

    @Test
    fun aCorrectAnswerCollectsTheTimePointsAndTheNextQuestionFollows() {
        startGame()
        val correct = correctAnswer()
        tap(correct)
        assertEquals(game.getColor(R.color.buttonAnswerRight), background(correct))
        // Answering before any tick collects all 100 time points.
        assertEquals("CORRECT ANSWER - COLLECT 100 POINTS", text(R.id.txtMessage))
        assertEquals(1, game.FirstTimeCorrectAnswers)

        waitUntil { text(R.id.txtScore) == "100" }
        waitForQuestion(1)
        assertEquals(100, game.Score)
    }//end aCorrectAnswerCollectsTheTimePointsAndTheNextQuestionFollows()

    @Test
    fun aWrongAnswerLocksTheAnswersFor25PointsThenPickAgain() {
        startGame()
        val wrong = wrongAnswer()
        tap(wrong)
        assertEquals(game.getColor(R.color.buttonAnswerWrong), background(wrong))
        assertEquals("WRONG ANSWER - 25-POINT PENALTY", text(R.id.txtMessage))

        // While the answers are locked after a wrong pick, a tap on the right answer is not
        // counted.
        tap(correctAnswer())
        assertEquals(1, game.AnswerAttempts)

        waitUntil { text(R.id.txtMessage) == "PICK AGAIN" }
        // 100 minus the 25-point penalty is 75; the range leaves room for the ticks that passed
        // while the answers were locked.
        assertTrue(game.TimePoints in 70..74)
        // Tapping the already-wrong answer again after unlocking leaves both the attempt count and
        // its color unchanged.
        tap(wrong)
        assertEquals(1, game.AnswerAttempts)
        assertEquals(game.getColor(R.color.buttonAnswerWrong), background(wrong))
    }//end aWrongAnswerLocksTheAnswersFor25PointsThenPickAgain()

    @Test
    fun whenTimeRunsOutTheCorrectAnswerIsShownAndTheNextQuestionFollows() {
        startGame()
        waitUntil { text(R.id.txtTimePoints) == "99" }
        game.TimePoints = 3
        waitUntil { text(R.id.txtMessage) == "THE CORRECT ANSWER WAS" }
        assertEquals(game.getColor(R.color.buttonAnswerRight), background(correctAnswer()))

        waitForQuestion(1)
        // A timeout adds nothing to the score.
        assertEquals(0, game.Score)
    }//end whenTimeRunsOutTheCorrectAnswerIsShownAndTheNextQuestionFollows()

    @Test
    fun afterTheTwelfthQuestionTheGameIsOverAndThePointerSaved() {
        startGame()
        game.QuestionCounter = 11
        tap(correctAnswer())
        waitUntil { latestDialog()?.isShowing == true }

        val dialog = latestDialog()!!
        assertEquals("Game Over", shadowOf(dialog).title)
        assertEquals("Score: 100\nAnswers Correct on First Try: 1", shadowOf(dialog).message)
        val saved = game.getSharedPreferences("QUESTION_SEQUENCE", Context.MODE_PRIVATE)
        // Only one question was drawn from the saved order in this game, so the pointer saved is
        // 1.
        assertEquals(1, saved.getInt("questionIndexesPtr", -1))

        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertTrue(game.isFinishing)
    }//end afterTheTwelfthQuestionTheGameIsOverAndThePointerSaved()
}//end class
