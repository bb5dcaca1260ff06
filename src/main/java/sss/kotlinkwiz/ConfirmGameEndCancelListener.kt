package sss.kotlinkwiz

import android.content.DialogInterface

//Confirm End of Game
object ConfirmGameEndCancelListener : DialogInterface.OnClickListener {
    /**
     * Cancelling dismisses the dialog; one stateless instance is shared.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }//end onClick()
}//end ConfirmGameEndCancelListener
