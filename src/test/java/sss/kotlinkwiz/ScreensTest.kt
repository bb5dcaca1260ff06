/*
 * Checks the static screens: the menu's three links and the back links on Rules, About, Legal and
 * ZPromo, each read through the intent the tap started or through isFinishing. It also checks the
 * menu's size switch. Below a screenHeight of 1794 the thumbnail is 350 by 350 and the menu texts
 * are 16sp; a tall screen keeps 600 by 600 and 60 px text.
 */
package sss.kotlinkwiz

import android.app.Activity
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    fun <T : Activity> start(activityClass: Class<T>): T = Robolectric.buildActivity(activityClass).setup().get()

    fun tap(activity: Activity, id: Int) = activity.findViewById<TextView>(id).performClick()

    /**
     * nextStartedActivity removes the intent it returns, so several taps are read in order; it
     * fails if nothing was started.
     */
    fun opened(activity: Activity): String = shadowOf(activity).nextStartedActivity.component!!.className

    /**
     * Sizes are the layout params in pixels, read before any measuring.
     */
    fun thumbnailSize(activity: Activity) = activity.findViewById<ImageView>(R.id.imageView).layoutParams.let { listOf(it.width, it.height) }

    @Test
    fun theMenuOpensItsScreensAndFitsASmallScreen() {
        val menu = start(MenuActivity::class.java)
        tap(menu, R.id.txtHowToPlay)
        assertEquals(RulesActivity::class.java.name, opened(menu))
        tap(menu, R.id.txtStartGame)
        assertEquals(MainActivity::class.java.name, opened(menu))
        tap(menu, R.id.txtAbout)
        assertEquals(AboutActivity::class.java.name, opened(menu))

        // Without qualifiers this run takes the smaller-screen branch.
        assertTrue(menu.screenHeight < 1794)
        assertEquals(listOf(350, 350), thumbnailSize(menu))
        // textSize is in pixels, so 16 sp is converted with the same display metrics before the
        // comparison.
        val sixteenSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, menu.resources.displayMetrics)
        for (id in listOf(R.id.txtHowWell, R.id.txtTakeThis, R.id.txtHowToPlay, R.id.txtStartGame, R.id.txtAbout)) {
            assertEquals(sixteenSp, menu.findViewById<TextView>(id).textSize)
        }
    }//end theMenuOpensItsScreensAndFitsASmallScreen()

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun aTallScreenKeepsTheLayoutSizes() {
        val menu = start(MenuActivity::class.java)
        assertTrue(menu.screenHeight >= 1794)
        assertEquals(listOf(600, 600), thumbnailSize(menu))
        assertEquals(60f, menu.findViewById<TextView>(R.id.txtAbout).textSize)
    }//end aTallScreenKeepsTheLayoutSizes()

    @Test
    fun howToPlayShowsTheRulesAndGoesBack() {
        val rules = start(RulesActivity::class.java)
        val screen = rules.findViewById<TextView>(R.id.txtBack).parent as ViewGroup
        // Only the direct children of the back link's parent are searched for the rules text.
        assertTrue((0 until screen.childCount).any { (screen.getChildAt(it) as? TextView)?.text?.contains("12 questions") == true })
        assertEquals(listOf(350, 350), thumbnailSize(rules))
        tap(rules, R.id.txtBack)
        assertTrue(rules.isFinishing)
    }//end howToPlayShowsTheRulesAndGoesBack()

    @Test
    fun aboutOpensPromoAndLegalAndGoesBack() {
        val about = start(AboutActivity::class.java)
        tap(about, R.id.txtCopyright)
        assertEquals(ZPromoActivity::class.java.name, opened(about))
        tap(about, R.id.txtLegal)
        assertEquals(LegalActivity::class.java.name, opened(about))
        assertEquals(listOf(400, 400), thumbnailSize(about))
        tap(about, R.id.txtBack)
        assertTrue(about.isFinishing)
    }//end aboutOpensPromoAndLegalAndGoesBack()

    @Test
    fun legalGoesBackToAbout() {
        val legal = start(LegalActivity::class.java)
        assertEquals(listOf(350, 350), thumbnailSize(legal))
        tap(legal, R.id.txtBackToAbout)
        assertTrue(legal.isFinishing)
    }//end legalGoesBackToAbout()

    @Test
    fun promoGoesBack() {
        val promo = start(ZPromoActivity::class.java)
        tap(promo, R.id.txtBackPromo)
        assertTrue(promo.isFinishing)
    }//end promoGoesBack()
}//end class
