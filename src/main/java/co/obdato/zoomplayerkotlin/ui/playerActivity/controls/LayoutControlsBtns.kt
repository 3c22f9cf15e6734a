/*
 * Bottom playback control bar that inflates its button layout and tints each button with the
 * preferred primary color. It turns clicks into ControlActions for an optional Listener, logging
 * analytics first for play, speed, volume and bookmark. Bookmark clicks go to bookmarkHandler
 * instead of the listener, and loop handling is delegated to the embedded ViewRepeat through
 * loopHandler. The player side pushes its state back through togglePlay, toggleMute, loopOn,
 * setLoopCount and speedBtnVisibility.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import co.obdato.zoomplayerkotlin.R
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.player.PlaybackState
import co.obdato.zoomplayerkotlin.supporting.Analytics
import co.obdato.zoomplayerkotlin.supporting.Analytics.Key

import kotlinx.android.synthetic.main.layout_controls_btns.view.*

class LayoutControlsBtns : FrameLayout {

    interface Listener {
        fun onAction(action: ControlActions, data: Any? = null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // The layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_controls_btns, this, true)
        Log.d("LayoutControlsBtns", "co.obdato.zoomplayerkotlin.ui.playerActivity.controls layout_controls_btns init")
    }

    //region views
    private val layoutControlsViewRepeat: ViewRepeat = findViewById(R.id.layoutControlsViewRepeat)
    private val layoutControlsRewind: ImageButton = findViewById(R.id.layoutControlsRewind)
    private val layoutControlsPlayPause: ImageButton = findViewById(R.id.layoutControlsPlayPause)
    private val layoutControlsForward: ImageButton = findViewById(R.id.layoutControlsForward)
    private val layoutControlsSpeed: ImageButton = findViewById(R.id.layoutControlsSpeed)
    private val layoutControlsFlip: ImageButton = findViewById(R.id.layoutControlsFlip)
    private val layoutVolumeBtn: ImageButton = findViewById(R.id.layoutControlsVolume)
    private val addBookmarkBtn: ImageButton = findViewById(R.id.addBookmarkBtn)
    private val layoutControlsEdit: ImageButton = findViewById(R.id.layoutControlsEdit)
    //endregion

    var listener: Listener? = null
    // Must be assigned before the bookmark button is clicked, because reading an unassigned
    // lateinit property throws UninitializedPropertyAccessException.
    lateinit var bookmarkHandler: () -> Unit
    var loopHandler: (() -> Unit)? = null
        set(value) {
            field = value
            // Only a non-null handler is forwarded, so assigning null leaves ViewRepeat's previous
            // loopCallback in place.
            value?.let { layoutControlsViewRepeat.loopCallback = it }
        }

    // Runs after the view properties above because initializers execute in declaration order. Edit
    // and speed start hidden, and speed can only reappear through speedBtnVisibility.
    init {
        layoutControlsEdit.visibility = View.GONE
        layoutControlsSpeed.visibility = View.GONE

        updateColors()
        setupListener()
    }

    // SRC_IN keeps each icon's alpha shape but paints it in ZoomPlayer.preferences.primaryColor.
    // Call this again after that preference changes to retint the bar.
    fun updateColors() {
        listOf(
            layoutControlsRewind,
            layoutControlsPlayPause,
            layoutControlsForward,
            layoutControlsSpeed,
            layoutVolumeBtn,
            layoutControlsEdit,
            addBookmarkBtn,
            layoutControlsFlip,
        ).forEach {
            it.setColorFilter(ZoomPlayer.preferences.primaryColor, PorterDuff.Mode.SRC_IN)
        }
        layoutControlsViewRepeat.updateColors(ZoomPlayer.preferences.primaryColor)
    }

    // With no listener set, clicks are dropped silently, but the analytics calls still run because
    // they come before the null-safe call.
    private fun setupListener() {
        layoutControlsRewind.setOnClickListener { listener?.onAction(ControlActions.rewind) }
        layoutControlsPlayPause.setOnClickListener {
            Analytics.log(Key.play_btn)
            listener?.onAction(ControlActions.togglePlay)
        }
        layoutControlsForward.setOnClickListener { listener?.onAction(ControlActions.forward) }
        layoutControlsFlip.setOnClickListener { listener?.onAction(ControlActions.flip) }
        layoutControlsSpeed.setOnClickListener {
            Analytics.log(Key.speed_btn)
            listener?.onAction(ControlActions.speed)
        }
        layoutVolumeBtn.setOnClickListener {
            Analytics.log(Key.volume_btn)
            listener?.onAction(ControlActions.volume)
        }
        addBookmarkBtn.setOnClickListener {
            Analytics.log(Key.bookmark_add)
            bookmarkHandler()
        }
    }

    fun togglePlay(state: PlaybackState) {
        // The icon change is posted so it runs on the UI thread. The tag records the drawable id
        // now shown: ic_pause while playing and ic_play otherwise.
        post {
            val iconRes = when {
                state.isPlaying -> R.drawable.ic_pause
                else -> R.drawable.ic_play
            }
            layoutControlsPlayPause.setImageResource(iconRes)
            layoutControlsPlayPause.tag = iconRes
        }
    }

    fun speedBtnVisibility(visible: Boolean) {
        // Needs both the flag and an API level above 23. For example, on API 23 the button stays
        // GONE even when visible is true.
        val visibilityInt = if (visible && Build.VERSION.SDK_INT > 23) View.VISIBLE else View.GONE
        layoutControlsSpeed.visibility = visibilityInt
    }

    fun loopOn(on: Boolean) {
        // loopOn and setLoopCount only forward to the embedded ViewRepeat, which owns the loop
        // display.
        layoutControlsViewRepeat.setLoop(on)
    }

    fun setLoopCount(count: Int) {
        layoutControlsViewRepeat.setRepeatsCount(count)
    }

    fun toggleMute(isMuted: Boolean) {
        // Like togglePlay, this posts to the UI thread and keeps the shown drawable id in tag. A
        // muted state shows ic_round_volume_up_24 and an unmuted one shows ic_round_volume_off.
        post {
            val iconRes = when {
                isMuted -> R.drawable.ic_round_volume_up_24
                else -> R.drawable.ic_round_volume_off
            }
            layoutControlsVolume.setImageResource(iconRes)
            layoutControlsVolume.tag = iconRes
        }
    }
}
