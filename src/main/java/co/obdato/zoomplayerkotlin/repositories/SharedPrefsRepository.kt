/*
 * Keeps player settings in the app's default SharedPreferences. Each setting is a property: the
 * getter reads one key and falls back to a default, and the setter writes the value back
 * asynchronously with apply(). setContext must run before any property is used, because
 * preferences is lateinit and reading it earlier throws UninitializedPropertyAccessException.
 */
package co.obdato.zoomplayerkotlin.repositories

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager

class SharedPrefsRepository {

    lateinit var preferences: SharedPreferences

    fun setContext(context: Context) {
        // Calling this again replaces the handle. getDefaultSharedPreferences opens the same file
        // for any Context of the app, so stored values carry over.
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Themes colors
     */
    private val PREFS_PRIMARY_COLOR = "PREFS_PRIMARY_COLOR"
    var primaryColor: Int
        get() {
            // Until a value is stored under this key, the getter returns the fallback each time,
            // and nothing is written back on read.
            return preferences.getInt(PREFS_PRIMARY_COLOR, Color.parseColor("#18ffff"))
        }
        set(value) {
            // apply() updates the in-memory map at once, so the next getter call sees the new
            // value while the disk write finishes in the background.
            preferences.edit().putInt(PREFS_PRIMARY_COLOR, value).apply()
        }

    /**
     * The key string is what identifies a saved value. Renaming it leaves values saved under the
     * old name unreachable, and the getter then returns its default.
     */
    private val PREFS_SECONDARY_COLOR = "PREFS_SECONDARY_COLOR"
    var secondaryColor: Int
        get() {
            return preferences.getInt(PREFS_SECONDARY_COLOR, Color.parseColor("#F57C00"))
        }
        set(value) {
            preferences.edit().putInt(PREFS_SECONDARY_COLOR, value).apply()
        }

    private val PREFS_BOOKMARK_COLOR = "PREFS_BOOKMARK_COLOR"
    var bookmarkColor: Int
        get() {
            return preferences.getInt(PREFS_BOOKMARK_COLOR, Color.parseColor("#03A9F4"))
        }
        set(value) {
            preferences.edit().putInt(PREFS_BOOKMARK_COLOR, value).apply()
        }

    private val PREFS_HIDE_AB_MANAGER = "PREFS_HIDE_AB_MANAGER"
    /**
     * This defaults to true, while hideAB and hideSlider default to false.
     */
    var hideABManager: Boolean
        get() {
            return preferences.getBoolean(PREFS_HIDE_AB_MANAGER, true)
        }
        set(value) {
            preferences.edit().putBoolean(PREFS_HIDE_AB_MANAGER, value).apply()
        }

    private val PREFS_HIDE_AB = "PREFS_HIDE_AB"
    var hideAB: Boolean
        get() {
            return preferences.getBoolean(PREFS_HIDE_AB, false)
        }
        set(value) {
            preferences.edit().putBoolean(PREFS_HIDE_AB, value).apply()
        }

    private val PREFS_HIDE_SLIDER = "PREFS_HIDE_SLIDER"
    var hideSlider: Boolean
        get() {
            return preferences.getBoolean(PREFS_HIDE_SLIDER, false)
        }
        set(value) {
            preferences.edit().putBoolean(PREFS_HIDE_SLIDER, value).apply()
        }

    /**
     * Number of loops
     */
    private val PREFS_LOOP_NUMBER = "PREFS_LOOP_NUMBER"
    var loopCounter: Int
        get() {
            return preferences.getInt(PREFS_LOOP_NUMBER, 10000)
        }
        set(value) {
            preferences.edit().putInt(PREFS_LOOP_NUMBER, value).apply()
        }

    private val PREFS_AUTO_HIDE_TIME = "PREFS_AUTO_HIDE_TIME"
    /**
     * The 5000 default is read with getLong. If this key were stored with another type, such as
     * putInt, the getter would throw ClassCastException.
     */
    var autoHideTime: Long
        get() {
            return preferences.getLong(PREFS_AUTO_HIDE_TIME, 5000)
        }
        set(value) {
            preferences.edit().putLong(PREFS_AUTO_HIDE_TIME, value).apply()
        }

    private val PREFS_SEEK_BNTS_HIDE_TIME = "PREFS_SEEK_BNTS_HIDE_TIME"
    var seekButtonsHideTime: Long
        get() {
            return preferences.getLong(PREFS_SEEK_BNTS_HIDE_TIME, 5000)
        }
        set(value) {
            preferences.edit().putLong(PREFS_SEEK_BNTS_HIDE_TIME, value).apply()
        }

    private val PREFS_TOP_SKIPS = "PREFS_TOP_SKIPS"
    var topSkips: Long
        get() {
            return preferences.getLong(PREFS_TOP_SKIPS, 2000)
        }
        set(value) {
            preferences.edit().putLong(PREFS_TOP_SKIPS, value).apply()
        }

    private val PREFS_BOTTOM_SKIPS = "PREFS_BOTTOM_SKIPS"
    var bottomSkips: Long
        get() {
            return preferences.getLong(PREFS_BOTTOM_SKIPS, 10000)
        }
        set(value) {
            preferences.edit().putLong(PREFS_BOTTOM_SKIPS, value).apply()
        }

    private val PREFS_ACCURACY = "PREFS_ACCURACY"
    var accuracy: Boolean
        get() {
            return preferences.getBoolean(PREFS_ACCURACY, true)
        }
        set(value) {
            preferences.edit().putBoolean(PREFS_ACCURACY, value).apply()
        }

    /**
     * The constant's name differs from the stored key string; only the string value decides where
     * the setting is saved.
     */
    private val PREFS_PAUSE_DRAG = "PREFS_PAUSE_WHEN_DRAGGING"
    var pauseWhenDragging: Boolean
        get() {
            return preferences.getBoolean(PREFS_PAUSE_DRAG, true)
        }
        set(value) {
            preferences.edit().putBoolean(PREFS_PAUSE_DRAG, value).apply()
        }

}
