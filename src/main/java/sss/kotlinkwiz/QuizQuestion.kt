/*
 * Holds one question, its correct answer and four answer choices.
 */
package sss.kotlinkwiz

class QuizQuestion {
    var questionText: String = ""
    var correctAnswerText: String = ""
    var answer1Text: String = ""
    var answer2Text: String = ""
    var answer3Text: String = ""
    var answer4Text: String = ""
}
