package co.bellavel.centr

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Sets the stored theme, "<palette>_<variant>" from the "settings" preferences, on the activity.
 * Called before super.onCreate; a stored value that names no style gives centr_standard.
 */
fun theme(activity: Activity) {
    val themeName = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("theme", "centr_standard")
    // getIdentifier returns 0 when no style has this name, which is what the fallback below checks
    // for.
    val themeId = activity.resources.getIdentifier(themeName, "style", activity.packageName)
    activity.setTheme(if (themeId != 0) themeId else R.style.centr_standard)
}

/** The feedback of a tap: a short vibration while "isHapticFeedbackOn" is true, its default. */
fun click(context: Context) {
    if (!context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isHapticFeedbackOn", true)) return
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // VibrationEffect needs API 26. Older devices use the deprecated millisecond overload for the
    // same 20 ms pulse.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrator.vibrate(20)
    }
}
