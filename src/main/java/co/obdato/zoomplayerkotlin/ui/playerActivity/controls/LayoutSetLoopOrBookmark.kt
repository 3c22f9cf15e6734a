/*
 * Panel for setting a loop range or adding bookmarks. The loop and bookmark buttons pick a mode,
 * and a single touch button then emits LoopOrBookmarkActions to the listener. In loop mode the
 * first tap reports the start position and the second the end, after which the mode returns to
 * none and the touch button hides. In bookmark mode each tap reports a bookmark.
 * startStopSettingLoop opens the panel straight into loop mode or closes it.
 */
package co.obdato.zoomplayerkotlin.ui.playerActivity.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import co.obdato.zoomplayerkotlin.R

class LayoutSetLoopOrBookmark : FrameLayout {

    fun interface Listener {
        fun onAction(action: LoopOrBookmarkActions)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // The layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_set_loop_or_bookmark, this, true)
        // These padding values are raw pixels, not dp.
        setPadding(8, 8, 8, 8)
    }

    //region views
    private val setLoopBtn: Button = findViewById(R.id.setLoopBtn)
    private val setBookmarkBtn: Button = findViewById(R.id.setBookmarkBtn)
    private val done: Button = findViewById(R.id.done)
    private val touchBtn: Button = findViewById(R.id.touchBtn)
    //endregion

    var listener: Listener? = null

    /**
     * Every assignment, even of the same value, clears startSet and shows the touch button before
     * choosing its label. Assigning none hides the button again.
     */
    private var state: State = State.none
        set(value) {
            startSet = false
            touchBtn.visibility = View.VISIBLE
            field = value
            when (value) {
                State.loop -> touchBtn.text = "Tap To Set Loop Start"
                State.bookmark -> touchBtn.text = "Tap To Add Bookmark"
                else -> touchBtn.visibility = View.GONE
            }
        }

    private var startSet = false

    init {
        touchBtn.visibility = View.GONE
        setupListeners()
    }

    /**
     * Toggles the panel and returns true when it is now shown. Opening also asks the listener to
     * reset the loop and enters loop mode, while closing leaves state and startSet as they were.
     */
    fun startStopSettingLoop(): Boolean {
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            listener?.onAction(LoopOrBookmarkActions.resetLoop)
            state = State.loop
        }
        return visibility == View.VISIBLE
    }

    private fun setupListeners() {
        setLoopBtn.setOnClickListener {
            listener?.onAction(LoopOrBookmarkActions.resetLoop)
            state = State.loop
        }
        setBookmarkBtn.setOnClickListener { state = State.bookmark }
        done.setOnClickListener {
            // Only hides the panel, so state and startSet carry over until a mode is chosen again.
            visibility = View.GONE
        }
        touchBtn.setOnClickListener {
            when (state) {
                State.loop -> {
                    if (!startSet) {
                        listener?.onAction(LoopOrBookmarkActions.startPosition)
                        startSet = true
                        touchBtn.text = "Tap To Set Loop End"
                    } else {
                        listener?.onAction(LoopOrBookmarkActions.endPosition)
                        state = State.none
                    }
                }
                State.bookmark -> {
                    listener?.onAction(LoopOrBookmarkActions.bookmark)
                }
                else -> {}
            }
        }
    }

    internal enum class State {
        none,
        loop,
        bookmark,
    }
}
