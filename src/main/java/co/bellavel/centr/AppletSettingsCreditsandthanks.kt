/*
 * Shows the credits-and-thanks layout, applying the stored theme before super.onCreate so the
 * views inflate with it.
 */
package co.bellavel.centr

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class AppletSettingsCreditsandthanks : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_settings_creditsandthanks)
    }
}
