/*
 * A folder identified only by its absolute path: equality, hashing and sort order all use absPath,
 * so two instances with different localVideos lists still count as equal.
 */
package co.obdato.zoomplayerkotlin.ui.localBrowser

data class Directory(
    val absPath: String
): Comparable<Directory> {

    override fun toString(): String {
        return "Directory(absPath=$absPath)"
    }

    var localVideos: MutableList<LocalVideo> = mutableListOf()

    override fun compareTo(other: Directory): Int {
        return absPath.compareTo(other.absPath)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Directory) {
            return absPath.equals(other.absPath)
        }

        return false
    }

    override fun hashCode(): Int {
        return absPath.hashCode()
    }
}
