package sss.kotlinkwiz

class BonusCriteriaRunnable(turnOffCorrectAnswerTaskIncoming: MainActivity.turnOffCorrectAnswerTask) : Runnable{
    private val task = turnOffCorrectAnswerTaskIncoming

    override fun run() {
        println(">>> CHECKING BONUS ROUND CRITERIA")
        val scoreCriteriaMet = if(task.mainActivity.Score >= task.mainActivity.MinScoreRequired){ 1 }else{ 0 }
        val firstTimeCriteriaMet = if(task.mainActivity.FirstTimeCorrectAnswers >= task.mainActivity.MinFirstTimeCorrectAnswers){ 1 }else{ 0 }
        // Both thresholds are inclusive. The bonus round is granted at most once: once BonusRound
        // is true, every later check ends the game.
        if(scoreCriteriaMet == 1 && firstTimeCriteriaMet == 1 && !task.mainActivity.BonusRound){
            //Bonus round criteria met
            task.mainActivity.BonusRound = true
            //Show bonus round message
            task.mainActivity.bonusRoundMsg()
        }else{
            //Regular game over
            task.mainActivity.regulationGameOver()
        }//end if
    }
}//end class
