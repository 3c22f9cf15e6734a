/*
 * Builds the settings screen from an XML preference resource and ties each preference to the
 * app-wide ZoomPlayer.preferences store. Each switch starts from its stored boolean. When toggled,
 * it writes the new value back and logs an analytics event. Each list preference gets its entries,
 * values, selected index and summary from a SettingsListData built by SettingsViewModel, and
 * passes changes to a view model save method. The view model has to exist before any init method
 * runs, since they all read it.
 */
package co.obdato.zoomplayerkotlin.ui.settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.supporting.Analytics

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * lateinit: assigned in onCreatePreferences before any init method reads it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SettingsViewModel

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first: findPreference returns null until the resource is inflated, and because
        // every init uses safe calls, a missing key silently skips that preference.
        setPreferencesFromResource(R.xml.prefs, rootKey)
        // Constructed directly, so each creation of the preferences gets a new instance; it must
        // be set before the init calls below, which all use it.
        viewModel = SettingsViewModel()
        initLoopCountPref()
        initDeleteRecentVideos()
        initAutoHideTime()
        initTopSkips()
        initBottomSkips()
        initEmail()
        initAppVersion()
        initAccuracy()
        initDragAndPause()
        initSeekButtonsHideTime()
        initHideAB()
        initHideSlider()
        initHideABManager()
    }

    private fun initAccuracy() {

        val accuracy = preferenceManager.findPreference<SwitchPreference>("pref_accuracy")

        // Seeds the toggle from the stored value, so the screen shows saved state rather than the
        // XML default.
        accuracy?.isChecked = ZoomPlayer.preferences.accuracy

        accuracy?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            ZoomPlayer.preferences.accuracy = newValue as Boolean
            Analytics.log(Analytics.Key.settings_loop_accuracy)
            // Returning true accepts the change so the switch updates; false would leave it
            // unchanged.
            true
        }
    }

    private fun initDragAndPause() {

        val pref = preferenceManager.findPreference<SwitchPreference>("pref_drag_pause")

        pref?.isChecked = ZoomPlayer.preferences.pauseWhenDragging

        // One Bundle per init, reused on every toggle; putBoolean overwrites the same key, so each
        // log carries only the latest value.
        val bundle = Bundle()

        pref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            ZoomPlayer.preferences.pauseWhenDragging = value
            bundle.putBoolean("pause", value)
            Analytics.log(Analytics.Key.settings_pause_when_draggin, bundle)
            true
        }
    }

    private fun initEmail() {

        val emailPref = preferenceManager.findPreference<PreferenceScreen>("pref_email")
        // With an intent attached, tapping the entry launches that intent; no change listener is
        // involved.
        emailPref?.intent = viewModel.emailIntent
    }

    private fun initHideAB() {

        val pref = preferenceManager.findPreference<SwitchPreference>("pref_hide_ab")

        pref?.isChecked = ZoomPlayer.preferences.hideAB

        val bundle = Bundle()

        pref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            ZoomPlayer.preferences.hideAB = value
            bundle.putBoolean("pause", value)
            Analytics.log(Analytics.Key.settings_hide_ab_view, bundle)
            true
        }
    }

    private fun initHideABManager() {

        val pref = preferenceManager.findPreference<SwitchPreference>("pref_hide_ab_manager")

        pref?.isChecked = ZoomPlayer.preferences.hideABManager

        val bundle = Bundle()

        pref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            ZoomPlayer.preferences.hideABManager = value
            Analytics.log(Analytics.Key.settings_hide_ab_loops_manager, bundle)
            true
        }
    }

    private fun initHideSlider() {

        val pref = preferenceManager.findPreference<SwitchPreference>("pref_hide_slider")

        pref?.isChecked = ZoomPlayer.preferences.hideSlider

        val bundle = Bundle()

        pref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            val value = newValue as Boolean
            ZoomPlayer.preferences.hideSlider = value
            Analytics.log(Analytics.Key.settings_hide_time_slider, bundle)
            true
        }
    }

    private fun initAppVersion() {
        val aboutPref = preferenceManager.findPreference<PreferenceScreen>("pref_app_version")
        // Shows the version text from the view model as the summary; the entry has no click
        // handling here.
        aboutPref?.summary = viewModel.appVersion
    }

    private fun initTopSkips() {

        val pref_skip_top_long = findPreference<ListPreference>("pref_top_skips")

        val topSkips = ZoomPlayer.preferences.topSkips

        // Builds the option list and the currently selected position from the stored top skip
        // value.
        val data = viewModel.skipTimesList(topSkips)

        pref_skip_top_long?.entries = data.entries
        pref_skip_top_long?.entryValues = data.values
        // Must come after entryValues is set, because setValueIndex looks up data.values by
        // position; an index outside that array throws.
        pref_skip_top_long?.setValueIndex(data.index)
        pref_skip_top_long?.summary = data.summary

        pref_skip_top_long?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            viewModel.saveTopSkipTime(preference, value)
            true
        }
    }

    private fun initBottomSkips() {

        val pref_skip_bottom_long = findPreference<ListPreference>("pref_bottom_skips")

        val bottomSkips = ZoomPlayer.preferences.bottomSkips

        // Same flow as the top skips, driven by the stored bottom skip value.
        val data = viewModel.skipTimesList(bottomSkips)

        pref_skip_bottom_long?.entries = data.entries
        pref_skip_bottom_long?.entryValues = data.values
        pref_skip_bottom_long?.setValueIndex(data.index)
        pref_skip_bottom_long?.summary = data.summary

        pref_skip_bottom_long?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            viewModel.saveBottomSkipTime(preference, value)
            true
        }
    }

    private fun initAutoHideTime() {

        val pref_auto_hide = findPreference<ListPreference>("pref_auto_hide")

        // Unlike the skip lists, no stored value is passed in; the view model supplies the
        // selected index by itself.
        val data = viewModel.hideTimeList()

        pref_auto_hide?.entries = data.entries
        pref_auto_hide?.entryValues = data.values
        pref_auto_hide?.setValueIndex(data.index)
        pref_auto_hide?.summary = data.summary

        pref_auto_hide?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            viewModel.setAutoHideTime(preference, value)
            true
        }
    }

    private fun initSeekButtonsHideTime() {

        val pref_seek_buttons_hide = findPreference<ListPreference>("pref_seek_buttons_hide")

        // Same entries, values, index, then summary order as the other lists, so setValueIndex can
        // find its value.
        val data = viewModel.seekButtonsHideTime()

        pref_seek_buttons_hide?.entries = data.entries
        pref_seek_buttons_hide?.entryValues = data.values
        pref_seek_buttons_hide?.setValueIndex(data.index)
        pref_seek_buttons_hide?.summary = data.summary

        pref_seek_buttons_hide?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, value ->
            viewModel.setSeekButtonsHideTime(preference, value)
            true
        }
    }

    private fun initLoopCountPref() {

        val pref_loop_counter = findPreference<ListPreference>("pref_loop_counter")

        // Loop count options and the current selection, applied in the same order as the other
        // lists.
        val data = viewModel.loopCounts()

        pref_loop_counter?.entries = data.entries
        pref_loop_counter?.entryValues = data.values
        pref_loop_counter?.setValueIndex(data.index)
        pref_loop_counter?.summary = data.summary

        pref_loop_counter?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { pref, value ->
            viewModel.setLoops(pref, value)
            true
        }
    }

    private fun initDeleteRecentVideos() {}

    companion object {
        /**
         * Constant string label for this screen.
         */
        const val TAG = "Settings"
    }
}
