package co.obdato.zoomplayerkotlin.app

/**
 * The parts of the YouTube API key. The key itself is not shipped with the source: each part is
 * left empty.
 */
class Zoomer {
    val meee3 = ""
    val meee4 = ""
    val meee6 = ""
}
