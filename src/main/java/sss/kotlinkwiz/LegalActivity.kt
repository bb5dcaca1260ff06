/*
 * Shows the legal screen, and tapping the back text view finishes it so the screen that opened it
 * returns. onCreate inflates the layout, then calls checkScreenMetrics. That method saves the
 * display size in the two fields and shrinks the image view to 350 by 350 pixels when the height
 * is under 1794 pixels.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class LegalActivity : AppCompatActivity() {

    var screenWidth: Int = 0
    var screenHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.legal_activity)

        val txtBackToAbout = findViewById<TextView>(R.id.txtBackToAbout)
        txtBackToAbout.setOnClickListener {
            println("Back selected")
            finish()
        }//end back to about listener

        checkScreenMetrics()

    }//end onCreate()

    fun checkScreenMetrics(){

        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        val builder = AlertDialog.Builder(this)
        builder.setMessage("Height is: " + screenHeight)
            .setCancelable(false)
            .setNegativeButton("OK",DialogInterface.OnClickListener { dialog, which ->
                dialog.cancel()
            })
        val dlg = builder.create()
        dlg.setTitle("Screen Test")


        println(">>> SCREEN HEIGHT: " + screenHeight)
        // A display 1280 pixels high takes this branch, while one 1920 pixels high keeps the
        // layout size.
        if(screenHeight < 1794){
            //Small screen --> make image smaller

            val thumbNail = findViewById<ImageView>(R.id.imageView)
            val thumbNailParams = thumbNail.layoutParams
            thumbNailParams.width=350
            thumbNailParams.height=350
            // Setting layoutParams again triggers a relayout so the new size takes effect.
            thumbNail.layoutParams = thumbNailParams

        }//end if

    }//end checkScreenMetrics()

}//end class
