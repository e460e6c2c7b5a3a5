/*
 * Robolectric tests for the settings screen that the launch intent opens. The file also holds two
 * top-level helpers that the theme tests share: launch() and settings(). settings() is the same
 * "settings" preferences file that theme() and click() read, so values written here are what the
 * app sees. tap() clicks a view and hands back the intent that the click started. The tests cover
 * the defaults, the precision bounds and the dimmed buttons at each end, haptics, the support
 * page, the credits and theme screens, and the two feedback mails.
 */
package co.bellavel.centr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the screen of the package's launch intent, the way the launcher does. */
fun launch(): Activity {
    // The activity class comes from the manifest's launcher entry, not from a fixed class; the !!
    // fails the test if there is no launcher entry.
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // Class.forName returns an untyped class, so the cast to Class<Activity> is unchecked.
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/**
 * Same file name and mode as theme() and click(), so a value written before launch() is what the
 * screen reads on creation.
 */
fun settings() = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

@RunWith(RobolectricTestRunner::class)
class CategorySettingsTest {

    // nextStartedActivity removes the intent it returns, so each tap sees only what its own click
    // started, or null.
    private fun Activity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun startsFromLaunchIntent() {
        val activity = launch() as CategorySettings
        val precision = activity.findViewById<TextView>(R.id.precisionNumber).text
        val version = activity.findViewById<TextView>(R.id.versionText).text
        println("Opened ${activity.javaClass.simpleName}: \"$version\", precision $precision")
        assertEquals("Centr 3.0.1", version)
        // At the default precision of 2, the minus button is dimmed to half alpha and the plus
        // button stays at full.
        assertEquals("2", precision)
        assertEquals(.5f, activity.findViewById<ImageButton>(R.id.lessPrecision).alpha)
        assertEquals(1f, activity.findViewById<ImageButton>(R.id.morePrecision).alpha)
        // Haptics default to on, matching click()'s default of true.
        assertTrue(activity.findViewById<SwitchCompat>(R.id.hapticsSwitch).isChecked)
    }

    @Test
    fun precisionStaysWithinTwoToEight() {
        settings().edit().putInt("decimalPrecision", 7).apply()
        val activity = launch()
        val less = activity.findViewById<ImageButton>(R.id.lessPrecision)
        val more = activity.findViewById<ImageButton>(R.id.morePrecision)
        val shown = activity.findViewById<TextView>(R.id.precisionNumber)
        assertEquals("7", shown.text)
        // Starting from 7, the first tap reaches 8 and the second is held at 8, which is stored;
        // the plus button then dims.
        repeat(2) { more.performClick() }
        assertEquals("8", shown.text)
        assertEquals(8, settings().getInt("decimalPrecision", 0))
        assertEquals(.5f, more.alpha)
        // Six taps bring 8 down to 2 and the seventh is held there; the minus button dims and the
        // plus button is restored to full alpha.
        repeat(7) { less.performClick() }
        assertEquals("2", shown.text)
        assertEquals(2, settings().getInt("decimalPrecision", 0))
        assertEquals(.5f, less.alpha)
        assertEquals(1f, more.alpha)
    }

    @Test
    fun hapticsSwitchDecidesVibration() {
        val activity = launch()
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        activity.findViewById<View>(R.id.hapticsSwitch).performClick()
        assertFalse(settings().getBoolean("isHapticFeedbackOn", true))
        // With the stored flag false, click() returns before vibrating, so this tap leaves the
        // vibrator idle.
        activity.tap(R.id.themeButton)
        assertFalse(vibrator.isVibrating)
        activity.findViewById<View>(R.id.hapticsSwitch).performClick()
        assertTrue(settings().getBoolean("isHapticFeedbackOn", false))
        // Turning the switch back on produces a vibration, so the switch stores the flag before
        // giving its feedback.
        assertTrue(vibrator.isVibrating)
    }

    @Test
    fun supportOpensThePage() {
        val intent = launch().tap(R.id.supportTheDevButton)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/support", intent.dataString)
    }

    @Test
    fun buttonsOpenCreditsAndThemeScreens() {
        val activity = launch()
        val credits = activity.tap(R.id.creditsAndThanksButton)!!
        assertEquals(AppletSettingsCreditsandthanks::class.java.name, credits.component!!.className)
        val screen = Robolectric.buildActivity(AppletSettingsCreditsandthanks::class.java, credits).setup().get()
        // The credits screen's content root starts with a TextView, which shows that its layout
        // was inflated.
        assertTrue((screen.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) is TextView)
        assertEquals(AppletSettingsTheme::class.java.name, activity.tap(R.id.themeButton)!!.component!!.className)
    }

    @Test
    fun mailsCarryRecipientSubjectAndBody() {
        val activity = launch()
        for ((button, title, body) in listOf(
                Triple(R.id.bugReportButton, "Bug report", R.string.mail_bugReport_body),
                Triple(R.id.featureSuggestButton, "Feature request", R.string.mail_featureRequest_body))) {
            // Each mail button starts a chooser that wraps an ACTION_SEND intent.
            val chooser = activity.tap(button)!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val subject = "$title - Centr 3.0.1"
            val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("centr@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
            assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT))
            // The body opens with device lines, such as manufacturer and sdkVersion, before the
            // string resource's text.
            assertTrue(text.startsWith("manufacturer: ") && text.contains("\nsdkVersion: 35\n"))
            assertTrue(text.contains(activity.getString(body)))
            // The ACTION_SENDTO selector with a mailto URI limits the chooser to apps that handle
            // mail.
            val mailto = send.selector!!
            assertEquals(Intent.ACTION_SENDTO, mailto.action)
            // Uri.getQueryParameter does not work on an opaque mailto URI, so its query is moved
            // onto a dummy hierarchical URL to decode subject and body.
            val query = Uri.parse("http://x/?" + mailto.data.toString().substringAfter('?'))
            // The recipient's '@' is percent-encoded as %40 in the part before the '?'.
            assertEquals("mailto:centr%40example.org", mailto.data.toString().substringBefore('?'))
            assertEquals(subject, query.getQueryParameter("subject"))
            assertEquals(text, query.getQueryParameter("body"))
        }
    }
}
