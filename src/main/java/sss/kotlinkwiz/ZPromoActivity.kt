package sss.kotlinkwiz

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ZPromoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zpromo_activity)

        val txtBackPromo = findViewById<TextView>(R.id.txtBackPromo)
        // Finishing closes only this screen and returns to the one that started it.
        txtBackPromo.setOnClickListener {
            println("Back selected")
            finish()
        }//end back listener

    }//end onCreate()
}//end class
