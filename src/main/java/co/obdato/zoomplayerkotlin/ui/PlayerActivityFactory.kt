package co.obdato.zoomplayerkotlin.ui

import androidx.appcompat.app.AppCompatActivity
import co.obdato.zoomplayerkotlin.app.ZoomPlayer
import co.obdato.zoomplayerkotlin.models.VideoMetaData
import co.obdato.zoomplayerkotlin.ui.playerActivity.legacy.LegacyPlayerActivity
import co.obdato.zoomplayerkotlin.ui.playerActivity.local.LocalPlayerActivity

object PlayerActivityFactory {

    /**
     * The legacy player is used when the accuracy preference is off or the path contains ".avi" or
     * ".wmv" anywhere. The match is case-sensitive, so "clip.AVI" still goes to the local player.
     * Both calls pass the calling activity's name, e.g. "ActionViewActivity", as the source.
     */
    fun openPlayerActivity(activity: AppCompatActivity, videoMetaData: VideoMetaData) {
        val accuracy = ZoomPlayer.preferences.accuracy
        val exception = videoMetaData.videoData.path.contains(".avi") || videoMetaData.videoData.path.contains(".wmv")
        if (!accuracy || exception) {
            LegacyPlayerActivity.startWithVideoMetaData(activity, videoMetaData, activity.javaClass.simpleName)
        } else {
            LocalPlayerActivity.startWithVideoMetaData(activity, videoMetaData, activity.javaClass.simpleName)
        }
    }
}
