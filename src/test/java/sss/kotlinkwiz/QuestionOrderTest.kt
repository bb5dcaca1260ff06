/*
 * Checks how the question order persists in SharedPreferences: a pipe-separated list of indexes
 * under sbQuestionIndexes and a pointer under questionIndexesPtr. Tests seed these keys, start a
 * game, and read back the order, the pointer and the question chosen.
 */
package sss.kotlinkwiz

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionOrderTest : GameTestSupport() {

    val saved = RuntimeEnvironment.getApplication().getSharedPreferences("QUESTION_SEQUENCE", Context.MODE_PRIVATE)
    /**
     * Yields 0|1|…|23| with a trailing pipe, the same shape the game stores.
     */
    val inOrder = (0..23).joinToString("") { "$it|" }

    fun save(order: String, pointer: Int) =
        saved.edit().putString("sbQuestionIndexes", order).putInt("questionIndexesPtr", pointer).commit()

    /**
     * The split leaves an empty piece after the trailing pipe, which dropLast removes; a missing
     * key gives an empty list.
     */
    fun savedOrder() = saved.getString("sbQuestionIndexes", "")!!.split('|').dropLast(1).map { it.toInt() }

    @Test
    fun theFirstGameSavesAShuffledOrderAndTheNextGoesOnFromItsPointer() {
        startGame()
        val order = savedOrder()
        assertEquals((0..23).toList(), order.sorted())
        // Sorted, the order must hold each of the 24 indexes once; if it equalled 0..23 unsorted,
        // no shuffle would have taken place.
        assertNotEquals((0..23).toList(), order)
        assertEquals(0, saved.getInt("questionIndexesPtr", -1))
        assertEquals(order[0], game.CurrentQuestionInx)
        stopGame()

        // Moving only the pointer shows that the next game reuses the stored order and starts at
        // that position.
        saved.edit().putInt("questionIndexesPtr", 12).commit()
        startGame()
        assertEquals(order, savedOrder())
        assertEquals(order[12], game.CurrentQuestionInx)
        assertEquals(game.jsonQuestions.getJSONObject(order[12]).getString("questionText"), game.CurrentQuestion.questionText)
    }//end theFirstGameSavesAShuffledOrderAndTheNextGoesOnFromItsPointer()

    @Test
    fun aSavedPointerOf21Reshuffles() {
        save(inOrder, 21)
        startGame()
        assertNotEquals((0..23).toList(), savedOrder())
        assertEquals((0..23).toList(), savedOrder().sorted())
    }//end aSavedPointerOf21Reshuffles()

    @Test
    fun aQuestionsFileOfAnotherLengthMakesANewOrder() {
        // Five indexes against 24 questions, so the stored order is replaced and the pointer reset
        // to 0.
        save("4|3|2|1|0|", 3)
        startGame()
        assertEquals((0..23).toList(), savedOrder().sorted())
        assertEquals(0, saved.getInt("questionIndexesPtr", -1))
    }//end aQuestionsFileOfAnotherLengthMakesANewOrder()
}//end class
