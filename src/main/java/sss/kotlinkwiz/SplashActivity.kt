/*
 * Shows a splash layout, then after three seconds opens MenuActivity and finishes itself, so Back
 * from the menu does not return here. A Handler created on the main thread posts mRunnable with
 * the delay. onDestroy removes the pending post so it cannot run after the activity is gone.
 */
package sss.kotlinkwiz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 3000 //3 seconds

    //Runnable
    private val mRunnable: Runnable = Runnable{
        // Skips the launch if the user has already left the splash screen during the delay.
        if(!isFinishing){
            //menu activity
            val mainIntent = Intent(applicationContext, MenuActivity::class.java)
            startActivity(mainIntent)
            finish()
        }//end if
    }//end mRunnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)

        //Initialize the Handler
        mDelayHandler = Handler()

        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }//end onCreate()

    public override fun onDestroy() {
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onDestroy()
    }


}//end class
