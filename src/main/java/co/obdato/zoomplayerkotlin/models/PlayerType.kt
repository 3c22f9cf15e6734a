/*
 * Serializable player kind; its constant names are the converter's string form.
 */
package co.obdato.zoomplayerkotlin.models

import java.io.Serializable

enum class PlayerType: Serializable {
    default,
    yt
}
