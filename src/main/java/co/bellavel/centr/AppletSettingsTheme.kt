/*
 * Lets the user pick a colour palette and a background style, stores the choice in the "settings"
 * preferences as "<palette>_<standard|highcontrast>", and relaunches the app so the new value
 * takes effect. onCreate reads the stored value, highlights the matching palette button through
 * selection and sets the switch. It then wires listeners that only update the local newTheme and
 * the highlight. Nothing is written until Done is pressed and the relaunch dialog is confirmed.
 * selection moves one of three selector views, one per palette row, onto the tapped button and
 * hides the other two.
 */
package co.bellavel.centr

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

class AppletSettingsTheme : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // theme(this) runs before super.onCreate and setContentView, so whatever it sets on this
        // activity is already in place when the layout is inflated.
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_settings_theme)

        // clipToOutline makes each palette row clip its scrolling buttons to the row's own outline
        // shape instead of drawing past it.
        findViewById<HorizontalScrollView>(R.id.defaultScrollView).clipToOutline = true
        findViewById<HorizontalScrollView>(R.id.pastelScrollView).clipToOutline = true
        findViewById<HorizontalScrollView>(R.id.neonScrollView).clipToOutline = true

        val settings: SharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        // getString is nullable by signature, so the elvis repeats the default; a fresh install
        // therefore reads "centr_standard".
        val currentThemeCentr: String = settings.getString("theme", "centr_standard") ?: "centr_standard"
        val backgroundImageSwitch = findViewById<SwitchCompat>(R.id.backgroundImageSwitch)
        val doneButton = findViewById<Button>(R.id.doneButton)

        // Keeps only the palette prefix plus the separator, e.g. "sand_highcontrast" splits into
        // ["sand", "highcontrast"] and gives "sand_"; Done later appends the style suffix to this
        // value.
        var newTheme = currentThemeCentr.split("_")[0] + "_"

        val centr = findViewById<Button>(R.id.centr)
        val seaChantilly = findViewById<Button>(R.id.seaChantilly)
        val sand = findViewById<Button>(R.id.sand)
        val primrose = findViewById<Button>(R.id.primrose)
        val caper = findViewById<Button>(R.id.caper)
        val madang = findViewById<Button>(R.id.madang)
        val magicMint = findViewById<Button>(R.id.magicMint)
        val blizzardBlue = findViewById<Button>(R.id.blizzardBlue)
        val cornflower = findViewById<Button>(R.id.cornflower)
        val picnicPurple = findViewById<Button>(R.id.picnicPurple)
        val eastSide = findViewById<Button>(R.id.eastSide)
        val pinkPerfect = findViewById<Button>(R.id.pinkPerfect)
        val kobi = findViewById<Button>(R.id.kobi)
        val cookiesNCream = findViewById<Button>(R.id.cookiesNCream)
        val scarlet = findViewById<Button>(R.id.scarlet)
        val mangoTango = findViewById<Button>(R.id.mangoTango)
        val yellowFellow = findViewById<Button>(R.id.yellowFellow)
        val chlorophyll = findViewById<Button>(R.id.chlorophyll)
        val malachite = findViewById<Button>(R.id.malachite)
        val mizu = findViewById<Button>(R.id.mizu)
        val azureRadiance = findViewById<Button>(R.id.azureRadiance)
        val toreaBay = findViewById<Button>(R.id.toreaBay)
        val electricViolet = findViewById<Button>(R.id.electricViolet)
        val pinkPizzazz = findViewById<Button>(R.id.pinkPizzazz)
        val razzmatazz = findViewById<Button>(R.id.razzmatazz)

        // Select the stored theme's button, falling back to the default one
        // when the stored theme is not recognised
        if (currentThemeCentr.contains("centr_")) {
            selection(centr)
        } else if (currentThemeCentr.contains("seaChantilly_")) {
            selection(seaChantilly)
        } else if (currentThemeCentr.contains("sand_")) {
            selection(sand)
        } else if (currentThemeCentr.contains("primrose_")) {
            selection(primrose)
        } else if (currentThemeCentr.contains("caper_")) {
            selection(caper)
        } else if (currentThemeCentr.contains("madang_")) {
            selection(madang)
        } else if (currentThemeCentr.contains("magicMint_")) {
            selection(magicMint)
        } else if (currentThemeCentr.contains("blizzardBlue_")) {
            selection(blizzardBlue)
        } else if (currentThemeCentr.contains("cornflower_")) {
            selection(cornflower)
        } else if (currentThemeCentr.contains("picnicPurple_")) {
            selection(picnicPurple)
        } else if (currentThemeCentr.contains("eastSide_")) {
            selection(eastSide)
        } else if (currentThemeCentr.contains("pinkPerfect_")) {
            selection(pinkPerfect)
        } else if (currentThemeCentr.contains("kobi_")) {
            selection(kobi)
        } else if (currentThemeCentr.contains("cookiesNCream_")) {
            selection(cookiesNCream)
        } else if (currentThemeCentr.contains("scarlet_")) {
            selection(scarlet)
        } else if (currentThemeCentr.contains("mangoTango_")) {
            selection(mangoTango)
        } else if (currentThemeCentr.contains("yellowFellow_")) {
            selection(yellowFellow)
        } else if (currentThemeCentr.contains("chlorophyll_")) {
            selection(chlorophyll)
        } else if (currentThemeCentr.contains("malachite_")) {
            selection(malachite)
        } else if (currentThemeCentr.contains("mizu_")) {
            selection(mizu)
        } else if (currentThemeCentr.contains("azureRadiance_")) {
            selection(azureRadiance)
        } else if (currentThemeCentr.contains("toreaBay_")) {
            selection(toreaBay)
        } else if (currentThemeCentr.contains("electricViolet_")) {
            selection(electricViolet)
        } else if (currentThemeCentr.contains("pinkPizzazz_")) {
            selection(pinkPizzazz)
        } else if (currentThemeCentr.contains("razzmatazz_")) {
            selection(razzmatazz)
        } else {
            selection(centr)
        }

        // A stored "..._standard" checks the switch and anything else leaves it unchecked; Done
        // reverses this mapping, checked giving "standard" and unchecked giving "highcontrast".
        backgroundImageSwitch.isChecked = currentThemeCentr.contains("standard")

        // The switch listener only plays the click; its checked state is read once, when Done is
        // pressed.
        backgroundImageSwitch.setOnClickListener {
            click(this)
        }

        // Each palette listener follows the same three steps: feedback, move the highlight,
        // remember the prefix. The prefix string must match the one tested in the contains chain
        // above, or a saved choice would not be re-highlighted on the next visit.
        centr.setOnClickListener {
            click(this)
            selection(centr)
            newTheme = "centr_"
        }

        seaChantilly.setOnClickListener {
            click(this)
            selection(seaChantilly)
            newTheme = "seaChantilly_"
        }

        sand.setOnClickListener {
            click(this)
            selection(sand)
            newTheme = "sand_"
        }

        primrose.setOnClickListener {
            click(this)
            selection(primrose)
            newTheme = "primrose_"
        }

        caper.setOnClickListener {
            click(this)
            selection(caper)
            newTheme = "caper_"
        }

        madang.setOnClickListener {
            click(this)
            selection(madang)
            newTheme = "madang_"
        }

        magicMint.setOnClickListener {
            click(this)
            selection(magicMint)
            newTheme = "magicMint_"
        }

        blizzardBlue.setOnClickListener {
            click(this)
            selection(blizzardBlue)
            newTheme = "blizzardBlue_"
        }

        cornflower.setOnClickListener {
            click(this)
            selection(cornflower)
            newTheme = "cornflower_"
        }

        picnicPurple.setOnClickListener {
            click(this)
            selection(picnicPurple)
            newTheme = "picnicPurple_"
        }

        eastSide.setOnClickListener {
            click(this)
            selection(eastSide)
            newTheme = "eastSide_"
        }

        pinkPerfect.setOnClickListener {
            click(this)
            selection(pinkPerfect)
            newTheme = "pinkPerfect_"
        }

        kobi.setOnClickListener {
            click(this)
            selection(kobi)
            newTheme = "kobi_"
        }

        cookiesNCream.setOnClickListener {
            click(this)
            selection(cookiesNCream)
            newTheme = "cookiesNCream_"
        }
        scarlet.setOnClickListener {
            click(this)
            selection(scarlet)
            newTheme = "scarlet_"
        }

        mangoTango.setOnClickListener {
            click(this)
            selection(mangoTango)
            newTheme = "mangoTango_"
        }

        yellowFellow.setOnClickListener {
            click(this)
            selection(yellowFellow)
            newTheme = "yellowFellow_"
        }

        chlorophyll.setOnClickListener {
            click(this)
            selection(chlorophyll)
            newTheme = "chlorophyll_"
        }

        malachite.setOnClickListener {
            click(this)
            selection(malachite)
            newTheme = "malachite_"
        }

        mizu.setOnClickListener {
            click(this)
            selection(mizu)
            newTheme = "mizu_"
        }

        azureRadiance.setOnClickListener {
            click(this)
            selection(azureRadiance)
            newTheme = "azureRadiance_"
        }

        toreaBay.setOnClickListener {
            click(this)
            selection(toreaBay)
            newTheme = "toreaBay_"
        }

        electricViolet.setOnClickListener {
            click(this)
            selection(electricViolet)
            newTheme = "electricViolet_"
        }

        pinkPizzazz.setOnClickListener {
            click(this)
            selection(pinkPizzazz)
            newTheme = "pinkPizzazz_"
        }

        razzmatazz.setOnClickListener {
            click(this)
            selection(razzmatazz)
            newTheme = "razzmatazz_"
        }

        // Done is the only place the palette and switch choices are combined and compared with
        // what is stored.
        doneButton.setOnClickListener {
            click(this)

            // Example: picking mizu with the switch off gives "mizu_" + "highcontrast" =
            // "mizu_highcontrast".
            val chosenTheme = if (backgroundImageSwitch.isChecked) {
                newTheme + "standard"
            } else {
                newTheme + "highcontrast"
            }

            // An unchanged choice closes the screen without a dialog or relaunch, since there is
            // nothing to save.
            if (chosenTheme == currentThemeCentr) {
                finish()
            } else {
                // A changed choice is saved only through the Relaunch button; Cancel just plays
                // the click and closes the dialog, leaving the screen open with its current
                // selection.
                AlertDialog.Builder(this, R.style.AlertDialogCentr)
                        .setTitle(R.string.dialog_relaunch_title)
                        .setMessage(R.string.dialog_relaunch_message)
                        .setPositiveButton(R.string.misc_relaunch) { _: DialogInterface, _: Int ->
                            click(this)

                            // apply() writes asynchronously but updates the in-memory preferences
                            // at once, so the relaunched activities read the new value.
                            settings.edit()
                                    .putString("theme", chosenTheme)
                                    .apply()

                            // The !! throws a NullPointerException if the package manager returns
                            // no launch intent for this package.
                            val launchIntent = baseContext.packageManager.getLaunchIntentForPackage(
                                    baseContext.packageName
                            )!!

                            // CLEAR_TASK together with the launcher intent's new-task flag clears
                            // the existing task before the launch activity starts. Every screen is
                            // therefore rebuilt, none left running with the old theme.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            startActivity(launchIntent)
                        }
                        .setNeutralButton(R.string.misc_cancel) { _: DialogInterface, _: Int ->
                            click(this)
                        }
                        .show()
            }
        }
    }

    /**
     * Highlights a palette button. It finds which of the three rows holds the button, shows only
     * that row's selector, and pins the selector's four edges to the button so it covers it
     * exactly. A view in none of the rows changes nothing.
     */
    private fun selection(view: View) {
        val defaultSelector = findViewById<View>(R.id.defaultSelector)
        val pastelSelector = findViewById<View>(R.id.pastelSelector)
        val neonSelector = findViewById<View>(R.id.neonSelector)

        val defaultConstraintLayout = findViewById<ConstraintLayout>(R.id.defaultConstraintLayout)
        val pastelConstraintLayout = findViewById<ConstraintLayout>(R.id.pastelConstraintLayout)
        val neonConstraintLayout = findViewById<ConstraintLayout>(R.id.neonConstraintLayout)

        // A new ConstraintSet is built on each call, so the set from an earlier selection is never
        // reused.
        val constraints = ConstraintSet()

        // Expects each palette button to sit directly in a row's ConstraintLayout, which sits
        // directly in the row's HorizontalScrollView, so the grandparent names the row.
        if (view.parent.parent == findViewById<View>(R.id.defaultScrollView)) {
            defaultSelector.visibility = View.VISIBLE
            pastelSelector.visibility = View.INVISIBLE
            neonSelector.visibility = View.INVISIBLE

            // Cloning first copies every constraint already in the row, so applyTo changes only
            // the four selector edges connected here and keeps the rest of the layout as it was.
            constraints.clone(defaultConstraintLayout)
            constraints.connect(R.id.defaultSelector, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
            constraints.connect(R.id.defaultSelector, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM, 0)
            constraints.connect(R.id.defaultSelector, ConstraintSet.START, view.id, ConstraintSet.START, 0)
            constraints.connect(R.id.defaultSelector, ConstraintSet.END, view.id, ConstraintSet.END, 0)

            constraints.applyTo(defaultConstraintLayout)
        } else if (view.parent.parent == findViewById<View>(R.id.pastelScrollView)) {
            defaultSelector.visibility = View.INVISIBLE
            pastelSelector.visibility = View.VISIBLE
            neonSelector.visibility = View.INVISIBLE

            constraints.clone(pastelConstraintLayout)
            constraints.connect(R.id.pastelSelector, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
            constraints.connect(R.id.pastelSelector, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM, 0)
            constraints.connect(R.id.pastelSelector, ConstraintSet.START, view.id, ConstraintSet.START, 0)
            constraints.connect(R.id.pastelSelector, ConstraintSet.END, view.id, ConstraintSet.END, 0)

            constraints.applyTo(pastelConstraintLayout)
        } else if (view.parent.parent == findViewById<View>(R.id.neonScrollView)) {
            defaultSelector.visibility = View.INVISIBLE
            pastelSelector.visibility = View.INVISIBLE
            neonSelector.visibility = View.VISIBLE

            constraints.clone(neonConstraintLayout)
            constraints.connect(R.id.neonSelector, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
            constraints.connect(R.id.neonSelector, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM, 0)
            constraints.connect(R.id.neonSelector, ConstraintSet.START, view.id, ConstraintSet.START, 0)
            constraints.connect(R.id.neonSelector, ConstraintSet.END, view.id, ConstraintSet.END, 0)

            constraints.applyTo(neonConstraintLayout)
        }
    }
}
