/*
 * A settings screen that shows and edits two values stored in the "settings" shared preferences: a
 * haptic feedback flag and a decimal precision that is kept between 2 and 8. loadSettings copies
 * the stored values into the views once, and the click listeners then read and write the
 * preferences directly, so the stored values stay the source of truth. The plus and minus
 * precision buttons are dimmed to half alpha when the value reaches a limit. Other buttons open
 * the theme screen, the credits screen, a web link, and an email chooser pre-filled with device
 * details.
 */
package co.bellavel.centr

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class CategorySettings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.category_settings)

        // Must run after setContentView, because loadSettings looks up views with findViewById and
        // would find none before the layout is inflated.
        loadSettings()

        // This is the same preferences file that loadSettings reads. The precision listeners
        // re-read it on every click instead of keeping a local copy.
        val sharedPreferences    = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val hapticsSwitch        = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.hapticsSwitch)
        val themeButton          = findViewById<ImageButton>(R.id.themeButton)
        val lessPrecision        = findViewById<ImageButton>(R.id.lessPrecision)
        val morePrecision        = findViewById<ImageButton>(R.id.morePrecision)
        val precisionNumber      = findViewById<TextView>(R.id.precisionNumber)
        findViewById<TextView>(R.id.versionText).text = getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME


        findViewById<Button>(R.id.supportTheDevButton).setOnClickListener {
            click(this)
            // Opens the URL from the string resource in any app that handles ACTION_VIEW for that
            // URI.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.credits_others_you_url))))
        }

        findViewById<Button>(R.id.creditsAndThanksButton).setOnClickListener {
            click(this)
            startActivity(Intent(this, AppletSettingsCreditsandthanks::class.java))
        }

        findViewById<Button>(R.id.bugReportButton).setOnClickListener {
            click(this)
            // Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from API 31 (S), so older
            // devices report "unknown" for both lines.
            val deviceInfoString =
                "manufacturer: " + Build.MANUFACTURER +
                "\nmodel: " + Build.MODEL +
                "\nrelease: " + Build.VERSION.RELEASE +
                "\nsdkVersion: " + Build.VERSION.SDK_INT +
                "\nSOC manufacturer: " + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else "unknown") +
                "\nSOC model: " + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else "unknown")
            val subjectString = this.getString(R.string.mail_bugReport_title) + " - " + this.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME
            val bodyString = deviceInfoString + "\n\n---------------\n\n" + this.getString(R.string.mail_bugReport_body) + "\n\n---------------\n\n"
            val mailtoIntent = Intent(Intent.ACTION_SENDTO)
            // Uri.encode percent-encodes the recipient, subject and body, so spaces, newlines and
            // '&' in the text do not break the mailto query string.
            mailtoIntent.data = Uri.parse("mailto:" + Uri.encode(this.getString(R.string.mail_recipient)) + "?subject=" + Uri.encode(subjectString) + "&body=" + Uri.encode(bodyString))
            val sendMailIntent = Intent(Intent.ACTION_SEND)
            sendMailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(this.getString(R.string.mail_recipient)))
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString)
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, bodyString)
            // Setting the mailto intent as the selector limits the chooser to apps that handle
            // mailto. The ACTION_SEND extras still carry the recipient, subject and body for apps
            // that read those instead.
            sendMailIntent.selector = mailtoIntent
            startActivity(Intent.createChooser(sendMailIntent, this.getString(R.string.misc_send)))
        }

        // Follows the same email flow as the bug report button, with the feature request title and
        // body strings.
        findViewById<Button>(R.id.featureSuggestButton).setOnClickListener {
            click(this)
            val deviceInfoString =
                "manufacturer: " + Build.MANUFACTURER +
                "\nmodel: " + Build.MODEL +
                "\nrelease: " + Build.VERSION.RELEASE +
                "\nsdkVersion: " + Build.VERSION.SDK_INT +
                "\nSOC manufacturer: " + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else "unknown") +
                "\nSOC model: " + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else "unknown")
            val subjectString = this.getString(R.string.mail_featureRequest_title) + " - " + this.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME
            val bodyString = deviceInfoString + "\n\n---------------\n\n" + this.getString(R.string.mail_featureRequest_body) + "\n\n---------------\n\n"
            val mailtoIntent = Intent(Intent.ACTION_SENDTO)
            mailtoIntent.data = Uri.parse("mailto:" + Uri.encode(this.getString(R.string.mail_recipient)) + "?subject=" + Uri.encode(subjectString) + "&body=" + Uri.encode(bodyString))
            val sendMailIntent = Intent(Intent.ACTION_SEND)
            sendMailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(this.getString(R.string.mail_recipient)))
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString)
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, bodyString)
            sendMailIntent.selector = mailtoIntent
            startActivity(Intent.createChooser(sendMailIntent, this.getString(R.string.misc_send)))
        }

        hapticsSwitch.setOnClickListener {
            // By the time the click listener runs, isChecked already holds the new state, and it
            // is saved before click(this) is called.
            sharedPreferences.edit().putBoolean("isHapticFeedbackOn", hapticsSwitch.isChecked).apply()
            click(this)
        }

        themeButton.setOnClickListener {
            click(this)
            startActivity(Intent(this, AppletSettingsTheme::class.java))
        }

        lessPrecision.setOnClickListener {
            // The default of 2 matches loadSettings, so a precision that was never saved counts as
            // the lower limit.
            var precisionNow = sharedPreferences.getInt("decimalPrecision", 2)
            // For example, a stored value of 3 becomes 2: the label shows "2", this button is
            // dimmed, and 2 is saved. If the value is already at 2, nothing is saved and the
            // button just stays dimmed.
            if (precisionNow > 2) {
                click(this)
                lessPrecision.alpha = 1f
                precisionNow -= 1
                precisionNumber.text = precisionNow.toString()
                if (precisionNow == 2) lessPrecision.alpha = .5f
                sharedPreferences.edit().putInt("decimalPrecision", precisionNow).apply()
            } else
                lessPrecision.alpha = .5f
            // After any press of this button the value is below 8, so the increase button is
            // always set back to full alpha.
            morePrecision.alpha = 1f
        }

        morePrecision.setOnClickListener {
            var precisionNow = sharedPreferences.getInt("decimalPrecision", 2)
            // For example, a stored value of 7 becomes 8, the label shows "8", and this button is
            // dimmed. At 8 the value is left unchanged.
            if (precisionNow < 8) {
                click(this)
                morePrecision.alpha = 1f
                precisionNow += 1
                precisionNumber.text = precisionNow.toString()
                if (precisionNow == 8) morePrecision.alpha = .5f
                sharedPreferences.edit().putInt("decimalPrecision", precisionNow).apply()
            } else
                morePrecision.alpha = .5f
            // After any press of this button the value is above 2, so the decrease button is
            // always re-enabled visually.
            lessPrecision.alpha = 1f
        }
    }

    /**
     * Copies the stored values into the views. It only dims a button when the precision sits
     * exactly at a limit and never raises alpha, so the undimmed look comes from the layout.
     */
    private fun loadSettings() {
        val sharedPreferences    = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val precisionNow         = sharedPreferences.getInt("decimalPrecision", 2)
        val lessPrecision        = findViewById<ImageButton>(R.id.lessPrecision)
        val morePrecision        = findViewById<ImageButton>(R.id.morePrecision)
        val precisionNumber      = findViewById<TextView>(R.id.precisionNumber)
        val hapticsSwitch        = findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.hapticsSwitch)

        // Haptic feedback counts as on until the user has saved a value.
        hapticsSwitch.isChecked = sharedPreferences.getBoolean("isHapticFeedbackOn", true)
        precisionNumber.text = precisionNow.toString()
        if (precisionNow == 2) lessPrecision.alpha = .5f
        if (precisionNow == 8) morePrecision.alpha = .5f
    }

}
