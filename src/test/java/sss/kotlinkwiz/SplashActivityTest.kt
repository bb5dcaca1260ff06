/*
 * Checks the splash delay, with idleFor moving the main looper's clock. Nothing is started at 2.9
 * s, the menu is started and the splash finishes at 3 s, and a splash destroyed before then starts
 * nothing.
 */
package sss.kotlinkwiz

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensTheMenuAfterThreeSecondsAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Stopping 100 ms short pins the delay to more than 2.9 s and at most 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MenuActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }//end opensTheMenuAfterThreeSecondsAndFinishes()

    @Test
    fun leavingDuringTheDelayOpensNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Finishing, then pausing, stopping and destroying, mirrors the user leaving while the
        // delay is still pending.
        controller.get().finish()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }//end leavingDuringTheDelayOpensNothing()
}//end class
