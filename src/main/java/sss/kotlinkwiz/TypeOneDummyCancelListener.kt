/*
 * Cancels the dialog whose button it handles, whichever button was pressed.
 */
package sss.kotlinkwiz

import android.content.DialogInterface

object TypeOneDummyCancelListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }//end onClick()
}//end TypeOneDummyCancelListener
