/*
 * Serves as the main menu, where three text views push RulesActivity, MainActivity or
 * AboutActivity on top of it, so finishing any of them returns here. onCreate wires the listeners
 * after inflating the layout, then checkScreenMetrics records the display size in the two fields.
 * On displays shorter than 1794 pixels it shrinks the image view to 350 by 350 pixels. It also
 * sets five text views to size 16, including two menu entries that already carry click listeners.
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

class MenuActivity : AppCompatActivity() {

    var screenWidth: Int = 0
    var screenHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.menu_activity)

        val txtHowToPlay = findViewById<TextView>(R.id.txtHowToPlay)
        txtHowToPlay.setOnClickListener {
            println("How To Play selected")
            val rulesIntent = Intent(this, RulesActivity::class.java)
            startActivity(rulesIntent)
        }//end How To Play listener

        val txtStartGame = findViewById<TextView>(R.id.txtStartGame)
        txtStartGame.setOnClickListener {
            println("Start Game selected")
            val gameIntent = Intent(this, MainActivity::class.java)
            // The menu is not finished here, so leaving the game activity comes back to this menu.
            startActivity(gameIntent)
        }//end Start Game listener

        val txtAbout = findViewById<TextView>(R.id.txtAbout)
        txtAbout.setOnClickListener {
            println("About selected")
            val aboutIntent = Intent(this, AboutActivity::class.java)
            startActivity(aboutIntent)
        }//end About listener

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
        // A display 1280 pixels high enters this branch, while at 1794 or above every size comes
        // from the layout.
        if(screenHeight < 1794){
            //Small screen --> make images and text same size

            val thumbNail = findViewById<ImageView>(R.id.imageView)
            val thumbNailParams = thumbNail.layoutParams
            thumbNailParams.width=350
            thumbNailParams.height=350
            thumbNail.layoutParams = thumbNailParams

            //Text Size
            val txtHowWell = findViewById<TextView>(R.id.txtHowWell)
            // setTextSize with a single float uses scaled pixels, so 16 follows the user's font
            // scale setting.
            txtHowWell.setTextSize(16f)
            val txtTakeThis = findViewById<TextView>(R.id.txtTakeThis)
            txtTakeThis.setTextSize(16f)
            // Looking up the id again returns the view that got its click listener in onCreate, so
            // only its size changes and the listener stays.
            val txtHowToPlay = findViewById<TextView>(R.id.txtHowToPlay)
            txtHowToPlay.setTextSize(16f)
            val txtStartGame = findViewById<TextView>(R.id.txtStartGame)
            txtStartGame.setTextSize(16f)
            val txtAbout = findViewById<TextView>(R.id.txtAbout)
            txtAbout.setTextSize(16f)

        }//end if
    }//end checkScreenMetrics()

}//end class
