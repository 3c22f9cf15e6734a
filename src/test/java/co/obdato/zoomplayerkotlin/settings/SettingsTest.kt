/*
 * Checks that the settings screen and SettingsViewModel map between stored preferences, list
 * indices and summaries, and that the local player applies stored values when it resumes. The
 * first test drives the real preference list. Clicking a list row opens a dialog, whose item is
 * then clicked through ShadowDialog, while switches and colour swatches are clicked on their rows.
 * The second test writes preferences behind a running player and pauses and resumes it. The third
 * calls the view model directly. Every write lands in the shared ZoomPlayer.preferences, and
 * tearDown resets the database after each test.
 */
package co.obdato.zoomplayerkotlin.settings

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.*
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.resetDatabase
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity
import co.obdato.zoomplayerkotlin.ui.settings.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 2000dp-high qualifier on the next line lets the list lay out every row, which row() needs
 * because it asserts that a view holder is bound for each key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same object the screen and the player read from, so the assertions read the
     * stored values straight from it.
     */
    private val prefs = ZoomPlayer.preferences

    @After
    fun tearDown() = resetDatabase()

    @Test
    fun screenShowsStoredValuesAndStoresEachChoice() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        shadowOf(a.mainLooper).idle()
        val f = a.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        // Turns a key into its adapter position and then into the view bound there; this only
        // works for rows that are laid out.
        fun row(key: String) = f.listView.findViewHolderForAdapterPosition((f.listView.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key))!!.itemView
        fun summary(key: String) = f.findPreference<Preference>(key)!!.summary.toString()
        // Each idle lets the dialog appear, and then lets the chosen item be stored and the
        // summary updated.
        fun choose(key: String, index: Int) {
            row(key).performClick()
            shadowOf(a.mainLooper).idle()
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
            shadowOf(a.mainLooper).idle()
        }
        assertEquals(15, f.listView.adapter!!.itemCount)
        assertEquals(listOf("inf", "5s", "2s", "10s", "5s", "1.120"),
            listOf("pref_loop_counter", "pref_auto_hide", "pref_top_skips", "pref_bottom_skips", "pref_seek_buttons_hide", "pref_app_version").map(::summary))

        // Index 2 of the loop list "5 10 50 100 inf" is 50. Index 3 of the skip times is 5 s,
        // stored as 5000 ms. Index 7 of the hide times is stored as 100000000 ms and shown as
        // "Never".
        choose("pref_loop_counter", 2)
        choose("pref_top_skips", 3)
        choose("pref_auto_hide", 7)
        assertEquals(listOf(50, 5000L, 100000000L, "50", "5s", "Never"),
            listOf(prefs.loopCounter, prefs.topSkips, prefs.autoHideTime, summary("pref_loop_counter"), summary("pref_top_skips"), summary("pref_auto_hide")))

        // Each switch row click must flip both the stored value and the switch's checked state.
        mapOf<String, () -> Boolean>("pref_accuracy" to { prefs.accuracy }, "pref_drag_pause" to { prefs.pauseWhenDragging },
            "pref_hide_ab" to { prefs.hideAB }, "pref_hide_slider" to { prefs.hideSlider }, "pref_hide_ab_manager" to { prefs.hideABManager }
        ).forEach { (key, stored) ->
            val was = stored()
            row(key).performClick()
            // The key is the assertion message, so a failure names the switch.
            assertEquals(key, listOf(!was, !was), listOf(stored(), f.findPreference<SwitchPreference>(key)!!.isChecked))
        }

        mapOf<String, () -> Int>("pref_primary_color" to { prefs.primaryColor }, "pref_secondary_color" to { prefs.secondaryColor },
            "pref_bookmark_color" to { prefs.bookmarkColor }
        ).forEach { (key, stored) ->
            val next = PreferenceColor(a, null).colors.let { it[(it.indexOf(stored()) + 1) % it.size] }
            val swatch = row(key).findViewById<View>(R.id.prefColorView)
            swatch.performClick()
            assertEquals(key, listOf(next, next), listOf(stored(), (swatch.background as ColorDrawable).color))
        }

        row("pref_email").performClick()
        // The feedback row starts a VIEW intent with a mailto URI that carries a subject.
        assertEquals("android.intent.action.VIEW mailto:feedback@mail.example?subject=Regarding Zoom Looper Android 1.120",
            shadowOf(a).nextStartedActivity.let { "${it.action} ${it.dataString}" })
    }

    @Test
    fun playerTakesTheStoredValuesWhenItResumes() {
        // The player needs read permission to set up its player on resume.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val player = Robolectric.buildActivity(LocalPlayerActivity::class.java, Intent(app, LocalPlayerActivity::class.java)).setup()
        val a = player.get()
        // These are written after setup, so only the pause and resume below can bring them to the
        // screen.
        prefs.topSkips = 5000; prefs.bottomSkips = 15000; prefs.loopCounter = 50
        prefs.hideAB = true; prefs.hideSlider = true; prefs.hideABManager = false
        player.pause().resume()
        shadowOf(a.mainLooper).idle()
        // The left side holds the backward skips and the right side the forward ones, with top at
        // 5 s and bottom at 15 s.
        assertEquals(listOf("<< 5 s", "<< 15 s", "5 s>>", "15 s>>"), listOf(R.id.layoutVerticalSkipsLeft, R.id.layoutVerticalSkipsRight).flatMap { side ->
            listOf(R.id.layoutVerticalSkipsTopBtn, R.id.layoutVerticalSkipsBottomBtn).map { a.findViewById<View>(side).findViewById<Button>(it).text.toString() } })
        // hideAB and hideSlider hide their layouts, and the AB manager stays visible.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.abLoopLayout, R.id.timeSliderLayout, R.id.layoutABManager).map { a.findViewById<View>(it).visibility })
        // the loop starts on: off, then on again, counting from the stored count
        repeat(2) { a.findViewById<View>(R.id.viewRepeatLoop).performClick() }
        shadowOf(a.mainLooper).idle()
        // The restarted loop counts from the stored 50.
        assertEquals("50", a.findViewById<TextView>(R.id.viewRepeatLoopCounter).text)
    }

    @Test
    fun listsMapStoredValuesToIndexAndSummary() {
        // The view model takes no arguments and works on the shared preferences.
        val vm = SettingsViewModel()
        val pref = Preference(app)
        fun d(l: SettingsListData) = "${l.index} ${l.summary}"
        val loops = vm.loopCounts()
        // The list's values are the indices 0 to 4 as strings, and the entries are the labels.
        assertEquals("5 10 50 100 inf/0 1 2 3 4", loops.entries.joinToString(" ") + "/" + loops.values.joinToString(" "))
        // With nothing stored, the loop count sits at index 4, "inf".
        assertEquals("4 inf", d(loops))
        // Choosing value "3" stores 100 and sets the preference's summary to "100".
        vm.setLoops(pref, "3")
        assertEquals(listOf(100, "100", "3 100"), listOf(prefs.loopCounter, pref.summary, d(vm.loopCounts())))
        // times are stored in ms and listed in s; an unlisted time falls back to the first entry
        assertEquals(listOf("1 2s", "4 10s", "0 1s", "0 1s", "9 120s"), listOf(2000L, 10000L, 1500L, 4000L, 120000L).map { d(vm.skipTimesList(it)) })
        // Index 5 of the skip times is 15 s, stored as 15000 ms. The top skip keeps its 2000.
        vm.saveBottomSkipTime(pref, "5")
        assertEquals(listOf(2000L, 15000L, "15s"), listOf(prefs.topSkips, prefs.bottomSkips, pref.summary))
        // Index 7 stores 100000000 ms and shows "Never".
        vm.setSeekButtonsHideTime(pref, "7")
        assertEquals(listOf(100000000L, "Never", "7 Never"), listOf(prefs.seekButtonsHideTime, pref.summary, d(vm.seekButtonsHideTime())))
        prefs.autoHideTime = 7000
        // 7000 ms is not in the hide list, so the list falls back to index 0, "1s".
        assertEquals("0 1s", d(vm.hideTimeList()))
    }
}
