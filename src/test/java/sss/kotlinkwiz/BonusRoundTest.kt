/*
 * Drives the bonus-round rules through a started game. Tests set counters and score on the
 * activity directly, answer one question, and read the dialog that follows. BonusCriteriaRunnable
 * is also run by hand against fixed scores to probe each threshold. The final-question and
 * exhausted-deck endings are reached by presetting BonusRound and QuestionCounter.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BonusRoundTest : GameTestSupport() {

    @Test
    fun meetingBothCriteriaAfterTwelveQuestionsStartsTheBonusRound() {
        startGame()
        // Counter 11 makes this answer the twelfth; 860 plus the 100 time points of an instant
        // answer gives the 960 shown, and 9 first-try answers become 10.
        game.QuestionCounter = 11
        game.Score = 860
        game.FirstTimeCorrectAnswers = 9
        tap(correctAnswer())
        waitUntil { latestDialog()?.isShowing == true }

        val dialog = latestDialog()!!
        assertEquals("Bonus Round!", shadowOf(dialog).title)
        assertEquals("Score: 960\nAnswers Correct on First Try: 10\n\n" + game.getString(R.string.bonus_intro),
            shadowOf(dialog).message)

        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("BONUS ROUND - Wrong Answer Ends Game", text(R.id.txtScoreLabel))
        waitForQuestion(13)
    }//end meetingBothCriteriaAfterTwelveQuestionsStartsTheBonusRound()

    @Test
    fun bothThresholdsAreInclusiveAndTheBonusRoundIsGrantedOnce() {
        startGame()
        // Running the check directly skips the twelve questions, so each score pair can be tried
        // in turn on the same game.
        val check = BonusCriteriaRunnable(game.turnOffCorrectAnswerTask())
        game.Score = game.MinScoreRequired - 1
        game.FirstTimeCorrectAnswers = game.MinFirstTimeCorrectAnswers
        check.run()
        assertEquals("Game Over", shadowOf(latestDialog()).title)

        game.Score = game.MinScoreRequired
        game.FirstTimeCorrectAnswers = game.MinFirstTimeCorrectAnswers - 1
        check.run()
        assertEquals("Game Over", shadowOf(latestDialog()).title)

        game.FirstTimeCorrectAnswers = game.MinFirstTimeCorrectAnswers
        check.run()
        assertEquals("Bonus Round!", shadowOf(latestDialog()).title)

        // A second run after the bonus was granted ends the game as a wizard instead of offering
        // the bonus again.
        check.run()
        assertEquals("You Are A Kotlin Wizard!", shadowOf(latestDialog()).title)
    }//end bothThresholdsAreInclusiveAndTheBonusRoundIsGrantedOnce()

    @Test
    fun aWrongAnswerMakesItTheFinalQuestion() {
        startGame()
        game.BonusRound = true
        game.QuestionCounter = 13
        tap(wrongAnswer())
        assertEquals("FINAL QUESTION", text(R.id.txtScoreLabel))

        waitUntil { text(R.id.txtTimePoints) == "99" }
        // Lowering the time points makes the countdown run out in a few ticks rather than after
        // the full 100.
        game.TimePoints = 3
        waitUntil { latestDialog()?.isShowing == true }
        val dialog = latestDialog()!!
        assertEquals("You Are A Kotlin Wizard!", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.startsWith("Excellent job!"))
    }//end aWrongAnswerMakesItTheFinalQuestion()

    @Test
    fun answeringTheWholeDeckExhaustsTheQuestions() {
        startGame()
        game.BonusRound = true
        // With the counter already at the deck size, one more correct answer leaves no question to
        // draw.
        game.QuestionCounter = game.NumQuestionsInJsonFile
        tap(correctAnswer())
        waitUntil { latestDialog()?.isShowing == true }
        val dialog = latestDialog()!!
        assertEquals("You Are A Kotlin Wizard!", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.startsWith("You exhausted all the questions"))
    }//end answeringTheWholeDeckExhaustsTheQuestions()
}//end class
