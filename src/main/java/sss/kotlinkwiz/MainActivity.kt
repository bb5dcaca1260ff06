/*
 * Runs a timed multiple-choice quiz: questions come from a JSON raw resource, are played in a
 * shuffled order kept in shared preferences, and are typed onto the screen one character at a time
 * before a 100-point countdown starts. Each phase has its own java.util.Timer, and its TimerTask
 * does its work on the main thread. Control passes from nextQuestion to nextQuestionTask,
 * typeOneCharTask and subtractOnePointTask; a tap goes to handleTappedAnswer, which on a correct
 * answer moves the remaining points into the score and then highlights the answer.
 * turnOffCorrectAnswerTask then loads the next question or ends the game. The phases share fields
 * such as CurrentQuestion, TimePoints, PartBeingTyped, CharOut and AnswerButtonsLocked, and each
 * phase cancels its own timer before the next one starts. At the end of a game the pointer into
 * the saved order is written back, so the next game continues from there.
 */
package sss.kotlinkwiz

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.FutureTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Game state lives in fields of the activity. The click handlers change it on the main thread, and
 * so do the timer tasks that go through runOnUiThreadAndWait.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Delay between loading the next question in turnOffCorrectAnswerTask and clearing the board
     * for it. It comes on top of the 4000 ms highlight from highlightCorrectAnswer, so about eight
     * seconds pass between the last reward point and the blank board.
     */
    val QuestionDelayMs: Long = 4000
    /**
     * Regulation length: outside the bonus round, turnOffCorrectAnswerTask ends the game once
     * QuestionCounter reaches this value, and the bonus thresholds below are derived from it.
     */
    val NumQuestionsInRegulationGame = 12

    /**
     * Set from the first question until the regulation game ends. onBackPressed asks for
     * confirmation only while it is set; otherwise it finishes the activity at once.
     */
    var GameInProgress = false
    /**
     * Changes the end rules: while it is set, a wrong answer or using up the deck sets
     * GameIsEnding, which sends play to the end-of-game paths instead of another question.
     */
    var BonusRound = false
    var GameIsEnding = false
    /**
     * Counts the questions shown. It is 0 for the question loaded in onCreate and is raised once
     * per advance, so it reads 12 after the twelfth question.
     */
    var QuestionCounter = 0
    /**
     * Number of entries in the questions array, set by loadQuestions and again at the end of
     * getQuestionSequence. shuffleQuestions draws its random positions from 0 up to this value
     * minus one.
     */
    var NumQuestionsInJsonFile = 0
    /**
     * Position in jsonQuestions of the question in play, taken from
     * questionIndexes[questionIndexesPtr].
     */
    var CurrentQuestionInx = 0
    /**
     * Texts of the question in play. shuffleAnswers rewrites the four answer fields in a new
     * order, and correctness is judged by comparing text with correctAnswerText, not by position.
     */
    var CurrentQuestion = QuizQuestion()
    /**
     * Typing state for typeOneCharTask: 0 types the question, 1 to 4 type answers A to D, and 5
     * means typing is done.
     */
    var PartBeingTyped = 0
    /**
     * Index of the next character to type within the current part; it goes back to 0 whenever a
     * part is finished.
     */
    var CharCounter = 0
    var Score = 0
    /**
     * Points still open for the current question. It is set to 100 for each question, lowered by
     * one per countdown tick, and drained into Score by addOnePointTask after a correct answer.
     */
    var TimePoints = 100
    /**
     * Copy of TimePoints taken at the moment of a tap, used as the base for the wrong-answer
     * penalty.
     */
    var TimePointsAnswerTapped = 0
    /**
     * Countdown threshold below which the answer buttons unlock after a wrong tap; 0 means no
     * penalty is waiting.
     */
    var TimePointsEndPenalty = 0
    /**
     * Set in startBonusRound to the questions left after regulation, e.g. 30 - 12 = 18.
     */
    var RemainingQuestionsInDeck = 0

    /**
     * Button (1 to 4) of the last wrong tap, or -1 for none; handleTappedAnswer ignores a second
     * tap on that same button.
     */
    var LastAnswerTapped = -1
    /**
     * Taps made on the current question. nextQuestion resets it, and a correct tap with a count of
     * 1 counts as first-time correct.
     */
    var AnswerAttempts: Int = 0
    var AnswerIsCorrect = false
    var AnswerTappedText = ""
    /**
     * Questions answered correctly on the first tap in this game, shown in the bonus and end
     * dialogs.
     */
    var FirstTimeCorrectAnswers = 0

    //BONUS ROUND REQUIREMENTS
    var MinScoreRequired = (100 * NumQuestionsInRegulationGame * 0.8).toInt()
    /**
     * With 12 regulation questions this is 10, and MinScoreRequired above works out to (100 * 12 *
     * 0.8).toInt() = 960. onCreate prints both as the bonus requirements.
     */
    var MinFirstTimeCorrectAnswers = NumQuestionsInRegulationGame - 2

    /**
     * Blocks taps while set. The click listeners set it after every handled tap, nextQuestionTask
     * clears it for each question, and subtractOnePointTask clears it once a wrong-answer penalty
     * has run out.
     */
    var AnswerButtonsLocked = false

    /**
     * One Timer per phase. Each is replaced with a new Timer before it is scheduled, because a
     * cancelled java.util.Timer throws IllegalStateException on any later schedule call.
     */
    var tmrCountdown = Timer()
    var tmrTypeQuestionPart = Timer()
    var tmrAddPoints = Timer()
    var tmrNextQuestion = Timer()
    var tmrHighlightCorrectAnswer = Timer()
    var tmrAdvanceQuestion = Timer()
    var tmrEndOfRegulation = Timer()

    /**
     * Position in questionIndexes of the question in play. After a game it points at the next
     * unplayed question and is saved, so the next game starts there.
     */
    var questionIndexesPtr = 0

    /**
     * Order of question positions, a permutation of 0 until NumQuestionsInJsonFile, stored as a
     * string with each entry followed by "|".
     */
    var questionIndexes = ArrayList<Int>()

    /**
     * Pointer threshold for reshuffling. getQuestionSequence reshuffles when the saved pointer has
     * reached it, the end of a game resets a pointer above it, and startBonusRound raises it to
     * 9999.
     */
    var ReshuffleQuestionCount = 21 //default value to override later

    /**
     * Parsed question objects. Each needs string fields questionText, answer1Text to answer4Text
     * and correctAnswerText, or getString throws JSONException.
     */
    var jsonQuestions = JSONArray()

    /**
     * These are resource IDs, not colour values; getColor turns an ID into a colour.
     */
    val kotlinBlue = R.color.kotlinBlue
    val kotlinOrange = R.color.kotlinOrange
    val kotlinLavender = R.color.kotlinLavender
    val kotlinPurple = R.color.kotlinPurple
    var buttonColor = R.color.kotlinBlue
    var buttonAnswerRight = R.color.buttonAnswerRight
    var buttonAnswerWrong = R.color.buttonAnswerWrong

    /**
     * Text typed so far for the current part; after each appended character the matching TextView
     * is set to this builder.
     */
    var CharOut = StringBuilder()

    /**
     * Sets fonts, loads the questions and the saved order, wires the four answer buttons, then
     * loads the first question and starts play with nextQuestion(0). loadQuestions must run first,
     * because getQuestionSequence sizes and checks the order against NumQuestionsInJsonFile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_activity)

        System.out.println("Bonus Round Requires:")
        System.out.println("MinScoreRequired           = " + MinScoreRequired)
        System.out.println("MinFirstTimeCorrectAnswers = " + MinFirstTimeCorrectAnswers)

        //ESTABLISH FONTS
        val concertone = Typeface.createFromAsset(assets, "concertone.ttf")
        val cousine_bold = Typeface.createFromAsset(assets, "cousinebold.ttf")
        val cousine = Typeface.createFromAsset(assets, "cousine.ttf")
        this.findViewById<TextView>(R.id.txtScore).typeface = concertone
        this.findViewById<TextView>(R.id.txtTimePoints).typeface = concertone
        this.findViewById<TextView>(R.id.txtQuestion).typeface = cousine_bold
        this.findViewById<TextView>(R.id.txtAnswerA).typeface = cousine
        this.findViewById<TextView>(R.id.txtAnswerB).typeface = cousine
        this.findViewById<TextView>(R.id.txtAnswerC).typeface = cousine
        this.findViewById<TextView>(R.id.txtAnswerD).typeface = cousine

        FirstTimeCorrectAnswers = 0

        //ALWAYS RELOAD THE QUESTIONS FROM THE JSON FILE TO REFLECT ANY
        //NEW QUESTIONS ADDED SINCE THE LAST GAME PLAYED
        loadQuestions()

        //GET THE ORIGINAL QUESTION SEQUENCE FOR THIS GAME
        //IF THE QUESTIONS ARRAY LENGTH HAS CHANGED, CREATE A NEW
        //RANDOM SEQUENCE
        getQuestionSequence()

        // Blanks every text view so nothing shows until typing begins; nextQuestionTask clears the
        // same views again before each question.
        this.findViewById<TextView>(R.id.txtMessage).text = ""
        this.findViewById<TextView>(R.id.txtQuestion).text = ""
        this.findViewById<TextView>(R.id.txtAnswerA).text = ""
        this.findViewById<TextView>(R.id.txtAnswerB).text = ""
        this.findViewById<TextView>(R.id.txtAnswerC).text = ""
        this.findViewById<TextView>(R.id.txtAnswerD).text = ""

        //CLICK EVENTS ARE PASSED TO func handleTappedAnswer
        this.findViewById<TextView>(R.id.txtAnswerA).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                System.out.println("A selected")
                if (!AnswerButtonsLocked) {
                    handleTappedAnswer(1)
                    AnswerButtonsLocked = true
                }
            }
        })

        this.findViewById<TextView>(R.id.txtAnswerB).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                System.out.println("B selected")
                if (!AnswerButtonsLocked) {
                    handleTappedAnswer(2)
                    AnswerButtonsLocked = true
                }
            }
        })

        this.findViewById<TextView>(R.id.txtAnswerC).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                System.out.println("C selected")
                if (!AnswerButtonsLocked) {
                    handleTappedAnswer(3)
                    AnswerButtonsLocked = true
                }
            }
        })

        this.findViewById<TextView>(R.id.txtAnswerD).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                System.out.println("D selected")
                if (!AnswerButtonsLocked) {
                    handleTappedAnswer(4)
                    AnswerButtonsLocked = true
                }
            }
        })

        // This is question 0 of the game; the pointer restored by getQuestionSequence decides
        // which stored question comes first.
        QuestionCounter = 0
        CurrentQuestionInx = questionIndexes[questionIndexesPtr]
        // Each field is read with getString from the same JSON object; a missing key throws
        // JSONException here, before the game has started.
        CurrentQuestion.questionText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("questionText")
        CurrentQuestion.answer1Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer1Text")
        CurrentQuestion.answer2Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer2Text")
        CurrentQuestion.answer3Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer3Text")
        CurrentQuestion.answer4Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer4Text")
        CurrentQuestion.correctAnswerText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("correctAnswerText")

        // Shuffles before typing so A to D appear in a new order each time. Correctness is matched
        // by text, so no index has to be tracked.
        shuffleAnswers(CurrentQuestion)

        GameInProgress = true
        System.out.println(">>> GameInProgress = " + GameInProgress)

        //START THE QUIZ GAME
        nextQuestion(0)
    }
    //END ONCREATE

    fun bonusRoundMsg() {
        // Builds a dialog that the back key and outside taps cannot dismiss. Its only button calls
        // startBonusRound, so play resumes only that way.
        var sb = android.app.AlertDialog.Builder(this)

        //SHOW THE SCORE AND THE BONUS ROUND INTRODUCTION
        var endGameMsg = "Score: " + Score + "\nAnswers Correct on First Try: " + FirstTimeCorrectAnswers + "\n\n" + getString(R.string.bonus_intro)

        sb.setMessage(endGameMsg)
            .setCancelable(false)
            .setPositiveButton("Start Bonus Round",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di : DialogInterface, i : Int) {
                        startBonusRound()
                    }
                })

        var alrt = sb.create()
        alrt.setTitle("Bonus Round!")
        alrt.show()

    }

    /**
     * Resumes play with the question after the last one used. It advances the pointer with
     * wrap-around, loads and shuffles that question, and calls nextQuestion(0) so typing starts at
     * once. QuestionCounter keeps counting from the regulation total, which is what
     * handleTappedAnswer compares against the deck size.
     */
    fun startBonusRound() {

        System.out.println(">>>**************************************************************************************")
        System.out.println(">>> STARTING BONUS ROUND NOW")
        System.out.println(">>>**************************************************************************************")

        GameInProgress = true
        System.out.println(">>> startBonusRound - GameInProgress = " + GameInProgress)

        //SET THE SHUFFLE COUNT TO A HIGH NUMBER AS WE DON'T EXPECT TO RESHUFFLE
        ReshuffleQuestionCount = 9999

        // Example: 30 questions in the file minus 12 regulation questions leaves 18.
        RemainingQuestionsInDeck = NumQuestionsInJsonFile - NumQuestionsInRegulationGame

        this.findViewById<TextView>(R.id.txtScoreLabel).text = "BONUS ROUND - Wrong Answer Ends Game"

        //LOAD THE NEXT QUESTION ***
        questionIndexesPtr += 1
        // Wraps to the start of the order: with 30 entries, a pointer raised to 30 goes back to 0,
        // so questions repeat instead of indexing past the end.
        if (questionIndexesPtr > questionIndexes.size - 1) {
            questionIndexesPtr = 0
            System.out.println(">>> ARRAY OVERRUN - RESETTING questionIndexesPtr TO 0")
        }
        CurrentQuestionInx = questionIndexes[questionIndexesPtr]
        QuestionCounter += 1

        CurrentQuestion.questionText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("questionText")
        CurrentQuestion.answer1Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer1Text")
        CurrentQuestion.answer2Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer2Text")
        CurrentQuestion.answer3Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer3Text")
        CurrentQuestion.answer4Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer4Text")
        CurrentQuestion.correctAnswerText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("correctAnswerText")

        shuffleAnswers(CurrentQuestion)

        //START THE QUIZ GAME
        nextQuestion(0)

    }

    /**
     * Timer tasks run on the Timer's own thread, but views may only be changed on the UI thread.
     * The tick waits there for its work, so a timer that the work cancels runs no further tick.
     */
    fun runOnUiThreadAndWait(work: () -> Unit) {
        // The Runnable is wrapped in a FutureTask with Unit as its result so that get() can block
        // until the main thread has run it. An exception thrown by work comes back from get()
        // wrapped in ExecutionException.
        val uiWork = FutureTask(Runnable { work() }, Unit)
        runOnUiThread(uiWork)
        uiWork.get()
    }

    /**
     * Test task that, while PartBeingTyped is 0, writes a growing run of counter values into the
     * question box: ticks 1 to 10 show "1", "12", up to "12345678910". Its work runs inside run()
     * itself, and any exception is shown in an alert with the exception's text.
     */
    inner class typeOneDummy : TimerTask() {
        override fun run() {
            if (PartBeingTyped == 0) {
                try {
                    //JUST FOR TESTING, SHOW A SEQUENTIAL PRINTING OF NUMBERS IN THE QUESTION BOX
                    CharCounter += 1
                    CharOut.append(CharCounter.toString())
                    this@MainActivity.findViewById<TextView>(R.id.txtQuestion).text = CharOut.toString()
                } catch (e: Exception) {
                    var sb = android.app.AlertDialog.Builder(applicationContext)
                    sb.setMessage(e.toString())
                        .setCancelable(false)
                        .setNegativeButton("OK", TypeOneDummyCancelListener)

                    var alrt = sb.create()
                    alrt.setTitle("Exception")
                    alrt.show()
                }
            }
        }
    }


    /**
     * Runs every 80 ms once typeQuestion starts it. Each tick either appends one character of the
     * current part or, when the part is complete, empties the buffer and moves to the next part,
     * so a part of n characters takes n + 1 ticks. Example: a 40-character question and four
     * 10-character answers take 41 + 4 × 11 = 85 ticks, about 6.8 seconds.
     */
    inner class typeOneCharTask : TimerTask() {
        override fun run() = runOnUiThreadAndWait {
            //TYPE ONE CHARACTER AT A TIME
            when (PartBeingTyped) {
                // When the question is complete, ANSWER NOW appears while the answers are still
                // being typed. Taps already count at this point, because nextQuestionTask cleared
                // the lock before typing began.
                0 -> { //IF PART = 0, QUESTION TEXT
                    if (CharCounter < CurrentQuestion.questionText.length) {
                        CharOut.append(CurrentQuestion.questionText.substring(CharCounter, (CharCounter + 1)))
                        this@MainActivity.findViewById<TextView>(R.id.txtQuestion).text = CharOut
                        CharCounter += 1
                    } else {
                        CharOut = StringBuilder("")
                        CharCounter = 0
                        // Moving to part 1 starts answer A on the next tick; no character is typed
                        // on this tick.
                        PartBeingTyped += 1
                        this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(Color.BLACK)
                        this@MainActivity.findViewById<TextView>(R.id.txtMessage).text = "ANSWER NOW"
                        System.out.println(">>> PartBeingTyped is now " + PartBeingTyped)
                    }
                }
                1 -> { //IF PART = 1, ANSWER 1
                    if (CharCounter < CurrentQuestion.answer1Text.length) {
                        CharOut.append(CurrentQuestion.answer1Text.substring(CharCounter, (CharCounter + 1)))
                        this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text = CharOut
                        CharCounter += 1
                    } else {
                        CharOut = StringBuilder("")
                        CharCounter = 0
                        PartBeingTyped += 1
                        System.out.println(">>> PartBeingTyped is now " + PartBeingTyped)
                    }
                }
                2 -> { //IF PART == 2, ANSWER 2
                    if (CharCounter < CurrentQuestion.answer2Text.length) {
                        CharOut.append(CurrentQuestion.answer2Text.substring(CharCounter, (CharCounter + 1)))
                        this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text = CharOut
                        CharCounter += 1
                    } else {
                        CharOut = StringBuilder("")
                        CharCounter = 0
                        PartBeingTyped += 1
                        System.out.println(">>> PartBeingTyped is now " + PartBeingTyped)
                    }
                }
                3 -> { //IF PART == 3, ANSWER 3
                    if (CharCounter < CurrentQuestion.answer3Text.length) {
                        CharOut.append(CurrentQuestion.answer3Text.substring(CharCounter, (CharCounter + 1)))
                        this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text = CharOut
                        CharCounter += 1
                    } else {
                        CharOut = StringBuilder("")
                        CharCounter = 0
                        PartBeingTyped += 1
                        System.out.println(">>> PartBeingTyped is now " + PartBeingTyped)
                    }
                }
                4 -> { //IF PART == 4, ANSWER 4
                    if (CharCounter < CurrentQuestion.answer4Text.length) {
                        CharOut.append(CurrentQuestion.answer4Text.substring(CharCounter, (CharCounter + 1)))
                        this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text = CharOut
                        CharCounter += 1
                    } else {
                        CharOut = StringBuilder("")
                        CharCounter = 0
                        PartBeingTyped += 1
                        System.out.println(">>> PartBeingTyped is now " + PartBeingTyped)
                        tmrTypeQuestionPart.cancel()
                        System.out.println(">>> Question completed successfully, start the clock")
                        // A correct tap during typing cancels this timer and shows all answers, so
                        // the countdown starts here only when no correct answer has been given.
                        // After a wrong tap during typing it starts with TimePoints still at 100,
                        // and the penalty threshold applies from then on.
                        if (!AnswerIsCorrect) {
                            startCountdown()
                        }
                    }
                }
            }
            //END WHEN
        }
    }

    /**
     * Either ends the game or schedules nextQuestionTask after msDelay. The 1 ms period never
     * produces a second run, because nextQuestionTask cancels its own timer first. When BonusRound
     * and GameIsEnding are both set, regulationGameOver is posted to the main thread instead, and
     * no new question starts.
     */
    fun nextQuestion(msDelay: Long) {

        System.out.println(">>> nextQuestion fired, QuestionCounter =    " + QuestionCounter)
        System.out.println(">>>                     CurrentQuestionInx = " + CurrentQuestionInx)

        //TEST END APPLICATION CONDITION
        //HAS A WRONG ANSWER MOVED US PAST THE END OF THE QUIZ DECK?
        if ((BonusRound) && (GameIsEnding)) {
            System.out.println(">>> BonusRound AND GameIsEnding")
            //ON THE UI THREAD, FIRE OFF THE GAME OVER MESSAGE BOX
            this@MainActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    regulationGameOver()
                }
            })
        } else { //CONTINUE WITH MORE QUESTIONS

            // Resets the tap count before the delay; the first-try check in handleTappedAnswer
            // depends on it starting at 0 for each question.
            AnswerAttempts = 0

            tmrNextQuestion = Timer()
            tmrNextQuestion.schedule(nextQuestionTask(), msDelay, 1)
        }
    }

    /**
     * Resets the board for a question already loaded into CurrentQuestion. It clears the six text
     * views, restores the answer buttons' colours and black text, refills TimePoints to 100,
     * unlocks the buttons and clears the per-question answer state. Only then does typeQuestion
     * start typing.
     */
    inner class nextQuestionTask : TimerTask() {
        override fun run() = runOnUiThreadAndWait {
            System.out.println(">>> nextQuestionTask : TimerTask() fired")
            System.out.println(">>> CurrentQuestionInx = " + CurrentQuestionInx)
            // Cancels first, so the 1 ms period never schedules a second run of this reset.
            tmrNextQuestion.cancel()

            this@MainActivity.findViewById<TextView>(R.id.txtMessage).text = ""
            this@MainActivity.findViewById<TextView>(R.id.txtQuestion).text = ""
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text = ""
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text = ""
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text = ""
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text = ""

            this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).setBackgroundColor(getColor(R.color.answerButton))
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).setBackgroundColor(getColor(R.color.answerButton))
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).setBackgroundColor(getColor(R.color.answerButton))
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).setBackgroundColor(getColor(R.color.answerButton))

            this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).setTextColor(Color.BLACK)
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).setTextColor(Color.BLACK)
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).setTextColor(Color.BLACK)
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).setTextColor(Color.BLACK)

            TimePoints = 100
            this@MainActivity.findViewById<TextView>(R.id.txtTimePoints).text = TimePoints.toString()

            // Unlocked before typing starts, so an answer can be tapped while the question is
            // still being typed.
            AnswerButtonsLocked = false
            AnswerIsCorrect = false
            LastAnswerTapped = -1
            AnswerTappedText = ""

            //THIS IS WHERE THE QUESTION TYPING BEGINS
            typeQuestion()
        }
    }



    /**
     * Sets the typing state back to part 0 with an empty buffer and clears any pending
     * wrong-answer threshold. It then starts typeOneCharTask at once with an 80 ms period.
     */
    fun typeQuestion() {
        CharCounter = 0
        CharOut = StringBuilder("")
        PartBeingTyped = 0

        TimePointsEndPenalty = 0

        tmrTypeQuestionPart = Timer()
        tmrTypeQuestionPart.schedule(typeOneCharTask(), 0, 80)
    }


    /**
     * Lowers TimePoints by one point every 150 ms from its current value; starting from 100, it
     * reaches 0 after 100 ticks, about 15 seconds.
     */
    fun startCountdown() {
        tmrCountdown = Timer()
        tmrCountdown.schedule(subtractOnePointTask(),0,150)
    }

    /**
     * The click listeners call this on the main thread with a value from 1 to 4. It looks up the
     * tapped text and compares it with correctAnswerText. A correct tap stops the countdown and
     * typing and starts the point transfer; a wrong tap sets a 25-point penalty threshold. Either
     * way it then colours the tapped button. A repeated tap on the last wrong answer returns
     * before anything changes.
     */
    fun handleTappedAnswer(ansTapped: Int) {

        //EXIT IF JUST DOUBLE-CLICKED ON THE SAME TAPPED ANSWER
        if (ansTapped == LastAnswerTapped) {
            System.out.println(">>> IGNORED: Double-tap on: " + ansTapped)
            return
        }

        // Takes a copy of the points at the moment of the tap, because after a wrong tap the
        // countdown keeps running and TimePoints moves on.
        TimePointsAnswerTapped = TimePoints

        when (ansTapped) {
            1 -> {
                AnswerTappedText = CurrentQuestion.answer1Text
            }
            2 -> {
                AnswerTappedText = CurrentQuestion.answer2Text
            }
            3 -> {
                AnswerTappedText = CurrentQuestion.answer3Text
            }
            4 -> {
                AnswerTappedText = CurrentQuestion.answer4Text
            }
        }

        // The comparison is by text, so an answer whose text matches correctAnswerText counts as
        // correct wherever shuffleAnswers placed it.
        if (AnswerTappedText == CurrentQuestion.correctAnswerText) {
            AnswerIsCorrect = true
        } else {
            AnswerIsCorrect = false
        }

        AnswerAttempts += 1
        System.out.println(">>> AnswerAttempts = " + AnswerAttempts)

        if (AnswerIsCorrect) {
            // Both timers are cancelled because a correct tap can come while answers are still
            // being typed; showAllAnswers then fills in the rest at once.
            tmrCountdown.cancel()
            tmrTypeQuestionPart.cancel()

            showAllAnswers()

            this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(getColor(R.color.buttonAnswerRight))
            var pts = "POINTS"
            // The singular is used only for exactly 1, e.g. "COLLECT 1 POINT" against "COLLECT 37
            // POINTS".
            if (TimePoints == 1) pts = "POINT"
            this@MainActivity.findViewById<TextView>(R.id.txtMessage).text =
                "CORRECT ANSWER - COLLECT " + TimePoints + " " + pts

            AnswerButtonsLocked = true

            // The last tick of the point transfer calls highlightCorrectAnswer, which leads on to
            // the next question.
            addPoints()

            //FIRST ATTEMPT?
            if (AnswerAttempts == 1) {
                FirstTimeCorrectAnswers += 1
                System.out.println(">>> FIRST TIME CORRECT, FirstTimeCorrectAnswers = " + FirstTimeCorrectAnswers)
            }

            //TEST END APPLICATION CONDITION
            //HAS A CORRECT ANSWER MOVED US PAST THE END OF THE QUIZ DECK?
            System.out.println(">>> QUESTIONS EXHAUSTED TEST BEGINNING")
            if (BonusRound) {
                System.out.println(">>> QuestionCounter = " + QuestionCounter)
                System.out.println(">>> NumQuestionsInJsonFile = " + NumQuestionsInJsonFile)
                // With 30 questions, the deck counts as used up once QuestionCounter reaches 30,
                // that is, more than 29.
                if (QuestionCounter > (NumQuestionsInJsonFile - 1)) {
                    GameIsEnding = true
                    System.out.println(">>> QUESTION DECK EXHAUSTED - END THE GAME NOW - GameIsEnding = " + GameIsEnding)
                }
            }

        } else {
            //WRONG ANSWER, PENALTY
            TimePointsEndPenalty = TimePointsAnswerTapped - 25
            // Example: a wrong tap at 80 points gives a threshold of 55. subtractOnePointTask
            // unlocks the buttons once TimePoints drops to 54, 26 ticks or about 3.9 seconds
            // later. A tap at 25 points or fewer clamps to 0, which the countdown never goes
            // below, so the buttons stay locked until time runs out.
            if (TimePointsEndPenalty < 0) {
                TimePointsEndPenalty = 0
            }
            System.out.println(">>> handleTappedAnswer:")
            System.out.println(">>> TimePoints:           " + TimePoints)
            System.out.println(">>> TimePointsEndPenalty: " + TimePointsEndPenalty)
            this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(Color.RED)
            this@MainActivity.findViewById<TextView>(R.id.txtMessage).text =
                "WRONG ANSWER - 25-POINT PENALTY"

            //WRONG ANSWER IN BONUS ROUND ENDS THE GAME
            if (BonusRound) {
                // Once this question is over and QuestionCounter is at least
                // NumQuestionsInRegulationGame, GameIsEnding sends turnOffCorrectAnswerTask into
                // its end-of-game branch.
                System.out.println(">>> BONUS ROUND - WRONG ANSWER - GAME IS ENDING")
                GameIsEnding = true
                this@MainActivity.findViewById<TextView>(R.id.txtScoreLabel).text = "FINAL QUESTION"
                this@MainActivity.findViewById<TextView>(R.id.txtScoreLabel).setTextColor(Color.RED)
            }

        }

        // Colours only the tapped button. A right answer gets the right-answer background and its
        // text set to the correct answer; a wrong one gets the wrong-answer colour. The correct
        // answer after a wrong tap is shown by revealCorrectAnswer only if time runs out.
        when (ansTapped) {
            1 -> {
                if (AnswerIsCorrect) {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerA)
                        .setBackgroundColor(getColor(R.color.buttonAnswerRight))
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text =
                        CurrentQuestion.correctAnswerText
                } else {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerA)
                        .setBackgroundColor(getColor(R.color.buttonAnswerWrong))
                }
            }
            2 -> {
                if (AnswerIsCorrect) {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerB)
                        .setBackgroundColor(getColor(R.color.buttonAnswerRight))
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text =
                        CurrentQuestion.correctAnswerText
                } else {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerB)
                        .setBackgroundColor(getColor(R.color.buttonAnswerWrong))
                }
            }
            3 -> {
                if (AnswerIsCorrect) {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerC)
                        .setBackgroundColor(getColor(R.color.buttonAnswerRight))
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text =
                        CurrentQuestion.correctAnswerText
                } else {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerC)
                        .setBackgroundColor(getColor(R.color.buttonAnswerWrong))
                }
            }
            4 -> {
                if (AnswerIsCorrect) {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerD)
                        .setBackgroundColor(getColor(R.color.buttonAnswerRight))
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text =
                        CurrentQuestion.correctAnswerText
                } else {
                    this@MainActivity.findViewById<TextView>(R.id.txtAnswerD)
                        .setBackgroundColor(getColor(R.color.buttonAnswerWrong))
                }
            }
        }

        //STORE THE LAST ANSWER TAPPED TO ENSURE NO RE-CLICKS ON SAME WRONG ANSWER
        if (AnswerIsCorrect == false) {
            //IF THE LAST ANSWER TAPPED WAS CORRECT, EXIT AND MOVE ON TO THE NEXT QUESTION
            LastAnswerTapped = ansTapped
        }
    }


    /**
     * Starts addOnePointTask at once with a 10 ms period. Example: 37 remaining points take 38
     * ticks, about 0.38 seconds; the extra tick is the one that finds 0 and ends the transfer.
     */
    fun addPoints() {

        tmrAddPoints = Timer()
        tmrAddPoints.schedule(addOnePointTask(), 0, 10)
    }



    /**
     * Writes the full question and all four answers at once, replacing partly typed text when a
     * correct tap cuts typing short.
     */
    fun showAllAnswers() {
        this@MainActivity.findViewById<TextView>(R.id.txtQuestion).text = CurrentQuestion.questionText
        this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text = CurrentQuestion.answer1Text
        this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text = CurrentQuestion.answer2Text
        this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text = CurrentQuestion.answer3Text
        this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text = CurrentQuestion.answer4Text
    }

    /**
     * Finds the correct button by comparing each view's shown text with correctAnswerText, and
     * gives that button the right-answer background. It is called only at timeout, when all four
     * answers are fully typed, because the countdown starts only after typing finishes.
     */
    fun revealCorrectAnswer() {
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerA)
                .setBackgroundColor(getColor(R.color.buttonAnswerRight))
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerB)
                .setBackgroundColor(getColor(R.color.buttonAnswerRight))
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerC)
                .setBackgroundColor(getColor(R.color.buttonAnswerRight))
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerD)
                .setBackgroundColor(getColor(R.color.buttonAnswerRight))
        }
    }


    //HIGHLIGHT THE CORRECT ANSWER FOR ABOUT FOUR SECONDS, THEN ADVANCE TO THE NEXT QUESTION
    fun highlightCorrectAnswer() {
        // Two paths lead here: the end of the point transfer after a correct answer, and the
        // timeout in subtractOnePointTask. It uses the same text match as revealCorrectAnswer;
        // turnOffCorrectAnswerTask later restores black text and advances.
        System.out.println(">>> highlightCorrectAnswer() fired")

        //CHANGE THE TEXT COLOR TO WHITE FOR THE CORRECT ANSWER
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).setTextColor(Color.WHITE)
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).setTextColor(Color.WHITE)
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).setTextColor(Color.WHITE)
        }
        if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text == CurrentQuestion.correctAnswerText) {
            this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).setTextColor(Color.WHITE)
        }

        //APPROX 4 SECONDS LATER, TURN OFF THE HIGHLIGHT
        tmrHighlightCorrectAnswer =  Timer()
        // A 1 ms period is given, but turnOffCorrectAnswerTask cancels this timer on its first
        // run.
        tmrHighlightCorrectAnswer.schedule(turnOffCorrectAnswerTask(), 4000, 1)
    }




    /**
     * Reads the whole raw resource as text, and use closes the reader afterwards. It expects a
     * JSON object whose "questions" member is an array, and records that array's length. A
     * malformed file or a missing key throws JSONException. An empty array gives
     * NumQuestionsInJsonFile = 0, and the dump loop then does nothing.
     */
    fun loadQuestions() {
        //QUESTIONS ARE STORED IN THE RAW questions RESOURCE
        val inStr: String = this@MainActivity.resources.openRawResource(R.raw.questions).bufferedReader().use { it.readText() }
        System.out.println(">>> questions_text: " + inStr)
        //PARSE THE JSON FILE AND SAVE AN ARRAY OF JSON OBJECTS
        jsonQuestions = JSONObject(inStr).getJSONArray("questions")

        NumQuestionsInJsonFile = jsonQuestions.length()
        System.out.println(">>> NumQuestionsInJsonFile = " + NumQuestionsInJsonFile)

        //FOR TESTING ONLY, DUMP THE QUESTIONS IN EACH OBJECT
        for (i in 0..jsonQuestions.length() - 1) {
            var jsonQuestionReadOne = jsonQuestions.getJSONObject(i)
            System.out.println(">>>     " + jsonQuestionReadOne.getString("questionText"))
            System.out.println(">>>     " + jsonQuestionReadOne.getString("correctAnswerText"))
        }
    }


    /**
     * Restores or builds the order in which questions are played. A saved order is kept only when
     * its entry count still matches the file. Otherwise an identity order is stored, shuffled and
     * started at pointer 0. At the end the current order and pointer are written back in every
     * case.
     */
    fun getQuestionSequence() {
        System.out.println(">>> getQuestionSequence")

        //THE SEQUENCE IS SAVED AS "i|i|...|i|" ALONG WITH THE POINTER TO THE NEXT QUESTION
        val sp = this@MainActivity.getSharedPreferences("QUESTION_SEQUENCE", MODE_PRIVATE)
        val sbSavedQuestionIndexes = sp.getString("sbQuestionIndexes", "")!!
        // The default of -1 is returned when no pointer has been saved.
        val savedQuestionIndexesPtr = sp.getInt("questionIndexesPtr", -1)
        System.out.println(">>> savedQuestionIndexesPtr = " + savedQuestionIndexesPtr)

        // A missing key gives a zero-length string, so a first run builds and shuffles a new order
        // here.
        if (sbSavedQuestionIndexes.length == 0) {
            System.out.println(">>> NEW ARRAY")
            questionIndexes = ArrayList<Int>()
            questionIndexesPtr = 0
            for (n in 0..NumQuestionsInJsonFile - 1) {
                questionIndexes.add(n)
            }
            shuffleQuestions()
            System.out.println(">>>     indexes created and shuffled")
        } else {
            System.out.println(">>> EXISTING ARRAY")
            // Example: "3|0|2|1|" splits into ["3", "0", "2", "1", ""], five entries for four
            // questions.
            var savedQuestionIndexesArray = sbSavedQuestionIndexes.split('|')
            questionIndexes = ArrayList<Int>()

            //THE TRAILING SEPARATOR LEAVES ONE EMPTY ENTRY AT THE END
            if (savedQuestionIndexesArray.size - 1 != NumQuestionsInJsonFile) {
                var sbQuestionIndexes = StringBuilder("")
                System.out.println(">>> ARRAY LENGTH CHANGED; REDEFINING")
                questionIndexes = ArrayList<Int>()
                questionIndexesPtr = 0
                for (n in 0..NumQuestionsInJsonFile - 1) {
                    questionIndexes.add(n)
                    System.out.println(">>> ADDED: questionIndexes[" + n + "] = " + questionIndexes[n])
                    sbQuestionIndexes.append(n.toString() + "|")
                }
                // The identity order is committed before shuffleQuestions runs; the final save
                // below overwrites it with the shuffled order.
                val editor = sp.edit()
                editor.putInt("questionIndexesPtr", questionIndexesPtr)
                editor.putString("sbQuestionIndexes", sbQuestionIndexes.toString())
                editor.commit()
                System.out.println(">>> sbQuestionIndexes reset")
                shuffleQuestions()
                questionIndexesPtr = 0
                System.out.println(">>>     indexes redefined")
            } else {
                System.out.println(">>> NO CHANGE IN QUESTION ARRAY LENGTH")
                // Stops at size - 2 to skip the trailing empty entry; toInt throws
                // NumberFormatException on any entry that is not a number.
                for (n in 0..savedQuestionIndexesArray.size - 2) {
                    System.out.println(">>>    savedQuestionIndexesArray[n] = " + savedQuestionIndexesArray[n])
                    questionIndexes.add(savedQuestionIndexesArray[n].toInt())
                }
                questionIndexesPtr = savedQuestionIndexesPtr
                System.out.println(">>>     indexes restored")
            }

            System.out.println(">>>     questionIndexesPtr = " + questionIndexesPtr)
            System.out.println(">>>     ReshuffleQuestionCount = " + ReshuffleQuestionCount)
            // Reshuffles once the saved pointer has reached ReshuffleQuestionCount, 21 by default,
            // e.g. a pointer of 24 after two 12-question games.
            if (questionIndexesPtr >= ReshuffleQuestionCount) {
                System.out.println(">>> RESHUFFLING AND SAVING")
                shuffleQuestions()
                System.out.println(">>>     indexes created and shuffled")
            }
        }

        System.out.println(">>> QUESTION SEQUENCE")
        // Read again from the array so that the save loop below writes exactly one entry per
        // question.
        NumQuestionsInJsonFile = jsonQuestions.length()
        System.out.println(">>> NumQuestionsInJsonFile = " + NumQuestionsInJsonFile)
        var sbQuestionIndexes = StringBuilder("")
        // Example: questionIndexes [2, 0, 1] is saved as "2|0|1|".
        for (n in 0..NumQuestionsInJsonFile - 1) {
            System.out.println(">>> questionIndexes[" + n + "] = " + questionIndexes[n])
            sbQuestionIndexes.append(questionIndexes[n].toString() + "|")
        }
        System.out.println(">>> sbQuestionIndexes = " + sbQuestionIndexes.toString())

        //SAVE THE SEQUENCE AND THE POINTER FOR NEXT TIME
        System.out.println(">>> SAVING ARRAY AND INX POINTER")
        // commit writes synchronously, so the saved order is stored before the first question is
        // shown.
        val editor = sp.edit()
        editor.putInt("questionIndexesPtr", questionIndexesPtr)
        editor.putString("sbQuestionIndexes", sbQuestionIndexes.toString())
        editor.commit()
    }


    /**
     * Makes 100 random swaps of two positions in questionIndexes, where Math.random() * N
     * truncated gives 0 to N - 1. A draw that picks the same position twice is skipped. With zero
     * or one question every draw is position 0, so nothing is swapped.
     */
    fun shuffleQuestions() {
        for (i in 1..100) {
            var int1 = (Math.random() * NumQuestionsInJsonFile).toInt()
            var int2 = (Math.random() * NumQuestionsInJsonFile).toInt()
            if (int1 != int2) {
                var tmp = questionIndexes[int1]
                questionIndexes[int1] = questionIndexes[int2]
                questionIndexes[int2] = tmp
            }
        }
    }


    /**
     * Puts the four answer texts in a list, makes 25 random swaps among positions 0 to 3, and
     * writes them back into answer1Text to answer4Text. The caller's object is therefore changed
     * in place. correctAnswerText is left as it is, because the right answer is found by its text.
     */
    fun shuffleAnswers(ques: QuizQuestion) {
        System.out.println(">>> shuffleAnswers fired")

        var answerArray = ArrayList<String>(4)

        //STORE THE ANSWERS IN AN ARRAY
        answerArray.add(ques.answer1Text)
        answerArray.add(ques.answer2Text)
        answerArray.add(ques.answer3Text)
        answerArray.add(ques.answer4Text)

        //FOR VALIDATION, DUMP THE ANSWERS INTO THE IDE CONSOLE
        System.out.println(">>>     answerArray answers saved")
        for (i in 0..3) {
            System.out.println(">>>     " + answerArray[i])
        }

        //SHUFFLE
        for (i in 1..25) {
            var int1 = (Math.random() * 4).toInt()
            var int2 = (Math.random() * 4).toInt()
            if (int1 != int2) {
                var tmp = answerArray[int1]
                answerArray[int1] = answerArray[int2]
                answerArray[int2] = tmp
            }
        }

        System.out.println(">>>     answerArray answers shuffled")

        //VALIDATION DUMP
        System.out.println(">>>     answerArray answers restored")
        for (i in 0..3) {
            System.out.println(">>>     " + answerArray[i])
        }

        ques.answer1Text = answerArray[0]
        ques.answer2Text = answerArray[1]
        ques.answer3Text = answerArray[2]
        ques.answer4Text = answerArray[3]
    }


    /**
     * Countdown tick every 150 ms. It lowers TimePoints and unlocks the buttons once a
     * wrong-answer threshold has been passed. At 0 it stops itself, locks the buttons, clears
     * LastAnswerTapped, and moves on to revealCorrectAnswer and highlightCorrectAnswer.
     */
    inner class subtractOnePointTask : TimerTask() {
        override fun run() = runOnUiThreadAndWait {
            TimePoints -= 1
            this@MainActivity.findViewById<TextView>(R.id.txtTimePoints).text = TimePoints.toString()

            // With no wrong tap pending the threshold is 0, and TimePoints never goes below it, so
            // this branch runs only after a penalty. Once passed, it repeats the same unlock and
            // message on every later tick.
            if (TimePoints < TimePointsEndPenalty) {
                AnswerButtonsLocked = false
                this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(Color.BLACK)
                this@MainActivity.findViewById<TextView>(R.id.txtMessage).text = "PICK AGAIN"
            }

            // At 0 the question is lost: nothing is added to Score, because only addOnePointTask
            // adds to it.
            if (TimePoints == 0) {
                tmrCountdown.cancel()
                this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(Color.BLACK)
                this@MainActivity.findViewById<TextView>(R.id.txtMessage).text =
                    "THE CORRECT ANSWER WAS"
                LastAnswerTapped = -1
                AnswerButtonsLocked = true

                //FLASH THE CORRECT ANSWER IN ANSWERS BOX, THEN MOVE IN FOR THE NEXT QUESTION
                revealCorrectAnswer()
                highlightCorrectAnswer()

            }
        }
    }

    /**
     * Transfer tick every 10 ms. It shows TimePoints, then moves one point into Score. On the tick
     * that finds 0, it stops, refills TimePoints to 100 for display and starts the highlight.
     * Example: 3 points left add 3 to Score over three ticks, and a fourth tick ends the transfer.
     */
    inner class addOnePointTask : TimerTask() {
        override fun run() = runOnUiThreadAndWait {

            this@MainActivity.findViewById<TextView>(R.id.txtTimePoints).text = TimePoints.toString()

            if (TimePoints > 0) {
                Score += 1
                this@MainActivity.findViewById<TextView>(R.id.txtScore).text = Score.toString()
                TimePoints -= 1
            } else {
                tmrAddPoints.cancel()
                TimePoints = 100
                this@MainActivity.findViewById<TextView>(R.id.txtTimePoints).text = TimePoints.toString()
                highlightCorrectAnswer()
            }
        }
    }


    /**
     * Runs 4000 ms after highlightCorrectAnswer. It restores black text on the correct answer and
     * advances both questionIndexesPtr, with wrap-around, and QuestionCounter. It then either ends
     * the game and saves the pointer, or loads and shuffles the next question and calls
     * nextQuestion with QuestionDelayMs.
     */
    inner class turnOffCorrectAnswerTask : TimerTask() {
        val mainActivity = this@MainActivity

        override fun run() = runOnUiThreadAndWait {
            System.out.println(">>> turnOffCorrectAnswerTask() fired")
            tmrHighlightCorrectAnswer.cancel()

            //RESET THE TEXT COLOR BACK TO BLACK FOR THE CORRECT ANSWER
            if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).text == CurrentQuestion.correctAnswerText) {
                this@MainActivity.findViewById<TextView>(R.id.txtAnswerA).setTextColor(Color.BLACK)
            }
            if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).text == CurrentQuestion.correctAnswerText) {
                this@MainActivity.findViewById<TextView>(R.id.txtAnswerB).setTextColor(Color.BLACK)
            }
            if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).text == CurrentQuestion.correctAnswerText) {
                this@MainActivity.findViewById<TextView>(R.id.txtAnswerC).setTextColor(Color.BLACK)
            }
            if (this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).text == CurrentQuestion.correctAnswerText) {
                this@MainActivity.findViewById<TextView>(R.id.txtAnswerD).setTextColor(Color.BLACK)
            }

            System.out.println(">>> CurrentQuestionInx = " + CurrentQuestionInx.toString())
            System.out.println(">>> questionIndexesPtr = " + questionIndexesPtr.toString())
            System.out.println(">>> NumQuestions = " + NumQuestionsInRegulationGame.toString())
            System.out.println(">>> ReshuffleQuestionCount = " + ReshuffleQuestionCount.toString())

            //LOAD THE NEXT QUESTION ***
            questionIndexesPtr += 1
            // Wraps with the same rule as startBonusRound, e.g. pointer 30 of 30 entries becomes
            // 0.
            if (questionIndexesPtr > questionIndexes.size - 1) {
                questionIndexesPtr = 0
                System.out.println(">>> ARRAY OVERRUN - RESETTING questionIndexesPtr TO 0")
            }
            CurrentQuestionInx = questionIndexes[questionIndexesPtr]

            QuestionCounter += 1
            System.out.println(">>> Condition 1: ")
            System.out.println(">>>     QuestionCounter: " + QuestionCounter.toString())
            System.out.println(">>>     NumQuestions: " + NumQuestionsInRegulationGame.toString())
            System.out.println(">>> OR Condition 2: ")
            System.out.println(">>>     BonusRound: " + BonusRound.toString())
            System.out.println(">>>     GameIsEnding: " + GameIsEnding.toString())
            // Example: the first question has QuestionCounter 0, so after the twelfth the counter
            // is 12 and the game ends outside the bonus round. In the bonus round the counter goes
            // past 12, and play continues until GameIsEnding is set.
            if ((QuestionCounter >= NumQuestionsInRegulationGame) && (!BonusRound || GameIsEnding)){
                //END OF REGULATION, OR END OF THE BONUS ROUND

                System.out.println(">>> NO MORE QUESTIONS")
                GameInProgress = false
                System.out.println(">>> GameInProgress = " + GameInProgress.toString())

                //RESHUFFLE THE QUESTIONS
                if (questionIndexesPtr > ReshuffleQuestionCount) {
                    // Example: after two 12-question games the pointer is 24, which is above 21,
                    // so it starts again at 0 with a new order in memory.
                    questionIndexesPtr = 0
                    shuffleQuestions()
                }

                //SAVE THE QUESTION INX POINTER POSITION FOR NEXT TIME
                System.out.println(">>> SAVING QUESTION INX POINTER POSITION: " + questionIndexesPtr.toString())
                // commit writes the pointer synchronously, so the next onCreate starts from the
                // question after the last one played.
                val sp = this@MainActivity.getSharedPreferences("QUESTION_SEQUENCE", MODE_PRIVATE)
                val editor = sp.edit()
                editor.putInt("questionIndexesPtr", questionIndexesPtr)
                editor.commit()

                //ON THE UI THREAD, FIRE OFF THE GAME OVER MESSAGE BOX
                System.out.println(">>> FIRE 'GAME OVER' MESSAGE ON THE UI THREAD (ON PURPOSE!)")
                // A dialog must be shown from the main thread, where this task's work already runs.
                this@MainActivity.runOnUiThread(BonusCriteriaRunnable(this))

            } else {
                System.out.println(">>> INCREMENTING QuestionCounter, is now " + QuestionCounter.toString())
                // Loads and shuffles now, during the delay, so nextQuestionTask only has to reset
                // the board and start typing.
                CurrentQuestion.questionText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("questionText")
                CurrentQuestion.answer1Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer1Text")
                CurrentQuestion.answer2Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer2Text")
                CurrentQuestion.answer3Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer3Text")
                CurrentQuestion.answer4Text = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("answer4Text")
                CurrentQuestion.correctAnswerText = jsonQuestions.getJSONObject(CurrentQuestionInx).getString("correctAnswerText")
                shuffleAnswers(CurrentQuestion)

                System.out.println(">>> CurrentQuestionInx = " + CurrentQuestionInx.toString())
                nextQuestion(QuestionDelayMs)
            }
        }
    }

    /**
     * Returning true for the back key marks the press as handled, so the default handling on key
     * down does not run and onKeyUp decides what happens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //CONSUME THE BACK KEY HERE; IT IS HANDLED WHEN RELEASED
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        //ROUTE THE RELEASED BACK KEY TO onBackPressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the release of the back key to onBackPressed, which either asks for
            // confirmation or finishes.
            onBackPressed()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        System.out.println(">>> onBackPressed()")

        // When no game is running, for example after GameInProgress was cleared at the end of
        // regulation, the screen closes directly.
        if (GameInProgress) {
            confirmGameEnd()
        } else {
            //TAKE REGULAR BACK BUTTON ACTION
            finish()
        }
    }

    fun confirmGameEnd() {
        // The dialog cannot be dismissed by back or an outside tap, so only one of its two buttons
        // closes it.
        var sb = android.app.AlertDialog.Builder(this)
        sb.setMessage("You're in the middle of a game. Are you sure you want to quit?")
            .setCancelable(false)
            .setPositiveButton("Yes, End Now",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        //STOP THE GAME'S TIMERS SO THEY NO LONGER TOUCH THIS SCREEN
                        tmrTypeQuestionPart.cancel()
                        tmrCountdown.cancel()
                        tmrAddPoints.cancel()
                        tmrHighlightCorrectAnswer.cancel()
                        tmrNextQuestion.cancel()
                        finish()
                    }
                })
            .setNegativeButton("No, Continue", ConfirmGameEndCancelListener)

        var alrt = sb.create()
        alrt.setTitle("End This Game Right Now?")

        alrt.show()

    }

    /**
     * nextQuestion posts this to the main thread when the bonus round is ending. The message
     * starts with the score and the first-try count. In the bonus round one of two texts is put in
     * front of it, and the dialog's only button finishes the activity. The score label and message
     * line are reset before the dialog appears.
     */
    fun regulationGameOver() {
        //END THE GAME - SHOW END MESSAGE
        System.out.println(">>> regulationGameOver() fired")

        var gameOverMsg = ""

        var sb = android.app.AlertDialog.Builder(this)

        gameOverMsg = "Score: " + Score + "\nAnswers Correct on First Try: " + FirstTimeCorrectAnswers
        if (BonusRound) {
            System.out.println(">>> QuestionCounter = " + QuestionCounter)
            System.out.println(">>> NumQuestionsInJsonFile = " + NumQuestionsInJsonFile)
            // The comparison is strictly greater: with 30 questions, a counter of 31 chooses the
            // first text, while exactly 30 still gets the second.
            if (QuestionCounter > NumQuestionsInJsonFile) {
                gameOverMsg = "You exhausted all the questions in this game! If you want more, you'll have to wait until another release! Congratulations!\n\n" + gameOverMsg

            } else {
                gameOverMsg = "Excellent job! You really know your Kotlin. If you want a new goal to shoot for, aim to answer all " + NumQuestionsInJsonFile + " questions in this game!\n\n" + gameOverMsg
            }
            System.out.println(">>> gameOverMsg = " + gameOverMsg)
        }
        sb.setMessage(gameOverMsg)
            .setCancelable(false)
            .setPositiveButton("Back To Game Menu",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di : DialogInterface, i : Int) {
                        finish()
                    }
                })

        var alrt = sb.create()
        // The title depends only on BonusRound, the same flag that chose the message prefix above.
        if (BonusRound) {
            alrt.setTitle("You Are A Kotlin Wizard!")
        } else {
            alrt.setTitle("Game Over")
        }

        //RESET THE MESSAGE BOX TEXT AND COLORS TO BLANK
        this@MainActivity.findViewById<TextView>(R.id.txtMessage).text = ""
        this@MainActivity.findViewById<TextView>(R.id.txtMessage).setTextColor(Color.BLACK)
        this@MainActivity.findViewById<TextView>(R.id.txtScoreLabel).text = "SCORE"
        this@MainActivity.findViewById<TextView>(R.id.txtScoreLabel).setTextColor(Color.BLACK)

        alrt.show()

    }
}
