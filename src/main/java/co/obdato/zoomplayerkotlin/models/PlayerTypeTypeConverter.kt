/*
 * Maps PlayerType to its constant name and back; valueOf is case-sensitive and throws
 * IllegalArgumentException on any unknown string.
 */
package co.obdato.zoomplayerkotlin.models

object PlayerTypeTypeConverter {
    @JvmStatic
    fun toString(value: PlayerType): String {
        return value.name
    }

    @JvmStatic
    fun toPlayerType(value: String): PlayerType {
        return PlayerType.valueOf(value)
    }
}
