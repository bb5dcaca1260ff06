/*
 * Simulates a launcher start. It finds the single MAIN/LAUNCHER activity in the manifest and
 * builds it from that intent, then advances the main looper's clock past the splash delay. It then
 * builds whatever activity was started and walks its view tree, printing each non-empty text.
 */
package sss.kotlinkwiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start on its host here, Robolectric: does the phone launcher's part and no more. It
 * starts the manifest's MAIN/LAUNCHER activity, lets the splash's 3 s pass, and prints which
 * screen then shows and its texts. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() throws unless exactly one activity answers the launcher intent.
        val launcher = app.packageManager.queryIntentActivities(launcherIntent, 0).single().activityInfo
        launcherIntent.setClassName(launcher.packageName, launcher.name)
        val first = start(launcherIntent)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // If nothing was started within those 3 s, the first screen is the one printed.
        val shown = shadowOf(first).nextStartedActivity?.let { start(it) } ?: first
        println()
        println("=== Screen: " + shown.javaClass.simpleName)
        printTexts(shown.window.decorView)
    }//end launch()

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // The class is loaded by name from the intent's component, so the intent must name an
        // explicit class.
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }//end start()

    /**
     * Walks depth-first, so texts print in layout order with parents before their children.
     */
    fun printTexts(view: View) {
        if (view is TextView && view.text.isNotEmpty()) {
            println("  " + view.text)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                printTexts(view.getChildAt(i))
            }
        }
    }//end printTexts()
}//end class
