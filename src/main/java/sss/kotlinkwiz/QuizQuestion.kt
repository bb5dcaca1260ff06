package sss.kotlinkwiz

/**
 * Plain holder; every text field stays empty until assigned.
 */
class QuizQuestion {
    var QuestionText: String = ""
    var CorrectAnswerText: String = ""
    var Answer1Text: String = ""
    var Answer2Text: String = ""
    var Answer3Text: String = ""
    var Answer4Text: String = ""
}
