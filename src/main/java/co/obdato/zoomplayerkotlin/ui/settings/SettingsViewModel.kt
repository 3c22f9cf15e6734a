/*
 * Builds the data for the settings screen's list preferences and applies the user's choices. Each
 * list comes from a fixed table. A getter turns the table into display labels, index strings used
 * as entry values, the index of the currently stored preference and a summary, and packs them into
 * SettingsListData. The matching setter parses the chosen index string, looks up the table value,
 * writes it to ZoomPlayer.preferences, logs it through Analytics and sets the preference summary.
 * Tables hold seconds and stored times are milliseconds, so reads divide by 1000 and writes
 * multiply by 1000.
 */
package co.obdato.zoomplayerkotlin.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.preference.Preference
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.supporting.Analytics

class SettingsViewModel {

    // The last entry is a sentinel shown as "inf"
    private val counts = listOf(5, 10, 50, 100, 9999 + 1)
    // Values in seconds; the last entry is a sentinel shown as "Never"
    private val autoTime = listOf(1, 2, 5, 10, 15, 30, 60, 99999 + 1)
    /**
     * Seconds for the skip buttons. This table has no sentinel, so every entry is shown as a
     * number of seconds.
     */
    private val skipTimes = listOf(1, 2, 3, 5, 10, 15, 20, 30, 60, 120, 300, 600)
    val appVersion = "1.120"

    /**
     * Built fresh on each read: the subject embeds appVersion in a mailto URI that is opened with
     * ACTION_VIEW.
     */
    val emailIntent: Intent
        get() {
            val subject = "Regarding Zoom Looper Android $appVersion"
            return Intent(Intent.ACTION_VIEW,
                    Uri.parse("mailto:feedback@mail.example?subject=$subject"))
        }

    fun loopCounts(): SettingsListData {
        val countsString =
                counts.map {
                    if (it <= 999) it.toString()
                    else "inf"
                }
        var loopCounts =
                countsString.toTypedArray()

        // Entry values are list positions, not counts. For example, 10 is offered as "1", and
        // setLoops maps the position back through counts.
        val countsInt =
                counts.indices.map { it.toString() }
        val loopCountsInt =
                countsInt.toTypedArray()

        val counter = ZoomPlayer.preferences.loopCounter
        val loopCountDefault = counts.indexOf(counter)
        var loopCountsSummary = counter.toString()
        // The sentinel 10000 is above 9999, so a stored sentinel is summarised as inf.
        if (counter > 9999) {
            loopCountsSummary = "inf"
        }

        return SettingsListData(loopCounts, loopCountsInt, loopCountDefault, loopCountsSummary)
    }

    fun setLoops(preference: Preference, newValue: Any) {
        // newValue is an index string produced by loopCounts. For example, "2" gives counts[2] =
        // 50. A non-numeric string or an out-of-range index throws.
        val param = newValue.toString().toInt()

        val count = counts[param]
        ZoomPlayer.preferences.loopCounter = count
        var summary = count.toString()
        if (count > 9999) {
            summary = "inf"
        }
        val bundle = Bundle()
        bundle.putInt("count", count)
        Analytics.log(Analytics.Key.settings_loopCount, bundle)

        preference.summary = summary
    }

    fun hideTimeList(): SettingsListData {

        val listTime =
                autoTime.map {
                    if (it <= 999) String.format("%ds", it)
                    else "Never"
                }

        val hideTimeList =
                listTime.toTypedArray()

        val index =
                autoTime.indices.map { it.toString() }
        val hideTimeIndex =
                index.toTypedArray()

        // Integer division truncates, so 5500 ms becomes 5 and selects 5s. A value that is not in
        // autoTime makes indexOf return -1, which maxOf turns into index 0, the 1s entry.
        val hideTimeTarget = (ZoomPlayer.preferences.autoHideTime / 1000).toInt()
        val targetIndex = maxOf(0, autoTime.indexOf(hideTimeTarget))

        var hideTimeSummary = "Never"
        // Only the sentinel 100000 is above 999, so it alone yields Never.
        if (autoTime[targetIndex] <= 999) {
            hideTimeSummary = String.format("%ds", autoTime[targetIndex])
        }

        return SettingsListData(hideTimeList, hideTimeIndex, targetIndex, hideTimeSummary)
    }

    fun setAutoHideTime(preference: Preference, newValue: Any) {
        val param = newValue.toString().toInt()
        val autoHideTime = autoTime[param]
        // The sentinel 100000 s is stored as 100000000 ms, so dividing by 1000 in hideTimeList
        // finds the sentinel again.
        val autoHideTimeMs = autoHideTime * 1000L
        ZoomPlayer.preferences.autoHideTime = autoHideTimeMs

        val bundle = Bundle()
        bundle.putLong("time", autoHideTimeMs)
        Analytics.log(Analytics.Key.settings_autohide_time, bundle)

        val summary: String
        if (autoHideTime > 999) {
            summary = "Never"
        } else {
            summary = String.format("%ds", autoHideTime)
        }
        preference.summary = summary
    }

    fun seekButtonsHideTime(): SettingsListData {
        val listTime =
                autoTime.map {
                    if (it <= 999) String.format("%ds", it)
                    else "Never"
                }

        val hideTimeList =
                listTime.toTypedArray()

        val index =
                autoTime.indices.map { it.toString() }
        val hideTimeIndex =
                index.toTypedArray()

        // Same lookup as hideTimeList but for the seek-button preference. Unmatched values also
        // fall back to index 0.
        val hideTimeTarget = (ZoomPlayer.preferences.seekButtonsHideTime / 1000).toInt()
        val targetIndex = maxOf(0, autoTime.indexOf(hideTimeTarget))

        var hideTimeSummary = "Never"
        if (autoTime[targetIndex] <= 999) {
            hideTimeSummary = String.format("%ds", autoTime[targetIndex])
        }

        return SettingsListData(hideTimeList, hideTimeIndex, targetIndex, hideTimeSummary)
    }

    fun setSeekButtonsHideTime(preference: Preference, newValue: Any) {
        val param = newValue.toString().toInt()
        val buttonsHideTime = autoTime[param]
        val buttonsHideTimeMs = buttonsHideTime * 1000L

        val bundle = Bundle()
        bundle.putLong("time", buttonsHideTimeMs)
        Analytics.log(Analytics.Key.settings_seek_buttons_hide_time, bundle)

        ZoomPlayer.preferences.seekButtonsHideTime = buttonsHideTimeMs

        val summary: String
        if (buttonsHideTime > 999) {
            summary = "Never"
        } else {
            summary = String.format("%ds", buttonsHideTime)
        }
        preference.summary = summary
    }

    companion object {
        val TAG = "SettingsVM"
    }

    /**
     * time is a stored preference in milliseconds passed by the caller, so one method serves both
     * the top and bottom skip lists. For example, 15000 selects index 5, 15s.
     */
    fun skipTimesList(time: Long): SettingsListData {

        val listTime =
                skipTimes.map { String.format("%ds", it) }
        val skipTimeList = listTime.toTypedArray()

        val index = skipTimes.indices.map { it.toString() }
        val skipTimeIndex = index.toTypedArray()
        val targetTime = (time / 1000).toInt()
        val targetIndex = maxOf(0, skipTimes.indexOf(targetTime))

        val skipTimeSummary = String.format("%ds", skipTimes[targetIndex])

        return SettingsListData(skipTimeList, skipTimeIndex, targetIndex, skipTimeSummary)
    }

    fun saveTopSkipTime(preference: Preference, newValue: Any) {
        saveSkipTime(preference, newValue, true)
    }

    fun saveBottomSkipTime(preference: Preference, newValue: Any) {
        saveSkipTime(preference, newValue, false)
    }

    /**
     * top decides which preference and which Analytics key receive the value. The same bundle is
     * used by both branches.
     */
    private fun saveSkipTime(preference: Preference, newValue: Any, top: Boolean) {
        val param = newValue.toString().toInt()
        val time = skipTimes[param]
        val timeInMS = time * 1000L

        val bundle = Bundle()
        bundle.putLong("time", timeInMS)
        if (top) {
            ZoomPlayer.preferences.topSkips = timeInMS
            Analytics.log(Analytics.Key.settings_top_seek_time, bundle)
        } else {
            ZoomPlayer.preferences.bottomSkips = timeInMS
            Analytics.log(Analytics.Key.settings_bottom_seek_time, bundle)
        }

        // The summary is built from the seconds value, not from the stored milliseconds.
        preference.summary = String.format("%ds", time)
    }
}
