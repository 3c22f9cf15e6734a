/*
 * Holds one video's path, name and date; data-class equality covers only these, not the mutable
 * fields.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

import java.io.Serializable

data class LocalVideo(val filePath: String, val name: String, val date: Long): Serializable {
    var duration: Long = 0
    var isDirectory: Boolean = false
    var isMovie: Boolean = false
    var directory: String = ""
}
