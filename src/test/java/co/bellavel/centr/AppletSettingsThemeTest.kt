/*
 * Robolectric tests for the theme picker, reached the way a user gets there: by tapping the theme
 * button on the launch screen. The helpers picker, selected, press and attribute open the picker,
 * read which palette is marked, click a dialog button and resolve a theme attribute. The tests
 * check four things: the stored "<palette>_<variant>" preselects the palette and background
 * switch; confirming stores the choice and relaunches; cancelling or changing nothing stores
 * nothing; an unknown stored name falls back to centr_standard.
 */
package co.bellavel.centr

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppletSettingsThemeTest {

    /**
     * Builds the picker from the intent the settings screen actually started, so the test covers
     * that launch path; setup() runs it through to resumed.
     */
    private fun picker(): Activity {
        val settingsScreen = launch()
        settingsScreen.findViewById<View>(R.id.themeButton).performClick()
        val intent = shadowOf(settingsScreen).nextStartedActivity
        return Robolectric.buildActivity(AppletSettingsTheme::class.java, intent).setup().get()
    }

    /** The palette button that the visible selector covers, or null when none is visible. */
    private fun Activity.selected(): Int? = listOf(R.id.defaultSelector, R.id.pastelSelector, R.id.neonSelector)
            .map { findViewById<View>(it) }.singleOrNull { it.visibility == View.VISIBLE }
            ?.let { (it.layoutParams as ConstraintLayout.LayoutParams).startToStart }

    /**
     * Idling the main looper runs whatever the button's handler queued, so stored preferences and
     * started activities exist before the test asserts.
     */
    private fun press(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * References are followed, so an attribute that points at a color resource yields that color's
     * int in data.
     */
    private fun Activity.attribute(attr: Int) = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

    @Test
    fun pickerOpensOnStoredTheme() {
        // The highcontrast variant shows up as the background-image switch turned off.
        settings().edit().putString("theme", "sand_highcontrast").apply()
        val sand = picker()
        assertEquals(R.id.sand, sand.selected())
        assertFalse(sand.findViewById<SwitchCompat>(R.id.backgroundImageSwitch).isChecked)

        // An unknown palette selects the centr button, and the standard variant leaves the switch
        // on.
        settings().edit().putString("theme", "unknown_standard").apply()
        val unknown = picker()
        assertEquals(R.id.centr, unknown.selected())
        assertTrue(unknown.findViewById<SwitchCompat>(R.id.backgroundImageSwitch).isChecked)
    }

    @Test
    fun relaunchStoresChosenThemeAndAppliesIt() {
        val picker = picker()
        picker.findViewById<View>(R.id.razzmatazz).performClick()
        assertEquals(R.id.razzmatazz, picker.selected())
        // With nothing stored the switch starts on, so this one click turns it off, giving the
        // highcontrast variant saved below.
        picker.findViewById<View>(R.id.backgroundImageSwitch).performClick()
        picker.findViewById<View>(R.id.doneButton).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("razzmatazz_highcontrast", settings().getString("theme", null))

        // The relaunch must clear the task so the screens below are rebuilt with the new theme;
        // the colorAccent check shows the razzmatazz style took effect.
        val relaunch = shadowOf(picker).nextStartedActivity
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val next = Robolectric.buildActivity(CategorySettings::class.java, relaunch).setup().get()
        assertEquals(picker.getColor(R.color.razzmatazz), next.attribute(androidx.appcompat.R.attr.colorAccent))
    }

    @Test
    fun cancelOrNoChangeStoresNothing() {
        val picker = picker()
        picker.findViewById<View>(R.id.mizu).performClick()
        picker.findViewById<View>(R.id.doneButton).performClick()
        // Neutral is the cancel path: no preference is written and no activity is started.
        press(DialogInterface.BUTTON_NEUTRAL)
        assertNull(settings().getString("theme", null))
        assertNull(shadowOf(picker).nextStartedActivity)

        val unchanged = picker()
        // Clearing the earlier dialog means a null result below proves Done showed no new dialog
        // when nothing changed.
        ShadowDialog.reset()
        unchanged.findViewById<View>(R.id.doneButton).performClick()
        assertTrue(unchanged.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun unknownStoredThemeFallsBackToCentrStandard() {
        // This name resolves to no style, so theme() receives identifier 0 and applies
        // R.style.centr_standard, whose window background is the centr color.
        settings().edit().putString("theme", "unknown_standard").apply()
        val activity = launch()
        assertEquals(activity.getColor(R.color.centr), activity.attribute(android.R.attr.windowBackground))
    }
}
