/*
 * Sends named usage events to Firebase Analytics through one singleton entry point, with the
 * allowed events fixed by an enum grouped by screen area.
 */
package co.obdato.zoomplayerkotlin.supporting

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object Analytics {
    private const val tag = "Analytics"

    /**
     * Initialised on first access of the object, so the first log call is what obtains the
     * Firebase Analytics instance.
     */
    private val firebaseAnalytics = Firebase.analytics
    /**
     * Each constant's name is sent verbatim as the event name, so renaming or respelling a
     * constant changes the recorded event and splits its history from earlier data.
     */
    enum class Key {
        start_app,
        browser,
        export_loop,
        settings,

        //player/seek_btn
        skip_rewind_top,
        skip_rewind_bottom,
        skip_forward_top,
        skip_forward_bottom,

        //player/bottom_btn
        loop_on_off,
        bookmark_add,
        bookmark_delete,
        bookmark_next,
        bookmark_previous,

        play_btn,
        speed_btn,
        volume_btn,

        //player/BM/loop
        loop_previous,
        loop_save,
        loop_delete,
        loop_next,

        //player/BM/A-B
        a_btn,
        a_left,
        a_rigth,
        b_btn,
        b_left,
        b_right,
        ab_reset,

        //player/time_slider
        time_zoom_in,
        time_zoom_out,

        //settings
        settings_loopCount,
        settings_top_seek_time,
        settings_bottom_seek_time,
        settings_autohide_time,
        settings_seek_buttons_hide_time,
        settings_loop_accuracy,
        settings_pause_when_draggin,
        settings_hide_ab_view,
        settings_hide_ab_loops_manager,
        settings_hide_time_slider
    }


    /**
     * Params are optional, and passing null logs the bare event with no parameters attached.
     */
    fun log(event: Key, params: Bundle? = null) {
        firebaseAnalytics.logEvent(event.name, params)
    }
}
