/*
 * Shows the about screen, where three text views close it, open ZPromoActivity or open
 * LegalActivity. onCreate inflates the layout and wires the listeners first. It then calls
 * checkScreenMetrics, which needs the inflated views to be present. That method stores the display
 * size in the two fields and shrinks the image view to 400 by 400 pixels on displays shorter than
 * 1794 pixels.
 */
package sss.kotlinkwiz

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    var screenWidth: Int = 0
    var screenHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        val txtBack = findViewById<TextView>(R.id.txtBack)
        txtBack.setOnClickListener {
            println("Back selected")
            // Ends this activity so the screen that started it shows again.
            finish()
        }//end back to menu listener

        val txtCopyright = findViewById<TextView>(R.id.txtCopyright)
        txtCopyright.setOnClickListener{
            println("Copyright --> Promo selected")
            val zPromoIntent = Intent(this, ZPromoActivity::class.java)
            startActivity(zPromoIntent)
        }//end to Promo Activity listener

        val txtLegal = findViewById<TextView>(R.id.txtLegal)
        txtLegal.setOnClickListener{
            println("Legal selected")
            val legalIntent = Intent(this, LegalActivity::class.java)
            startActivity(legalIntent)
        }//end to LegalActivity listener

        checkScreenMetrics()

    }//end onCreate()

    fun checkScreenMetrics(){

        val dm = DisplayMetrics()
        // Fills dm from the default display, with widthPixels and heightPixels measured in pixels.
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
        // For example, a height of 1280 is below 1794, so the image becomes 400 by 400. A height
        // of 1920 keeps the size set in the layout.
        if(screenHeight < 1794){
            //Small screen --> make image smaller

            val thumbNail = findViewById<ImageView>(R.id.imageView)
            val thumbNailParams = thumbNail.layoutParams
            thumbNailParams.width=400
            thumbNailParams.height=400
            // Assigning the params back makes the view request a new layout; editing the fields
            // alone would not re-measure it.
            thumbNail.layoutParams = thumbNailParams

        }//end if

    }//end checkScreenMetrics()

}//end class
