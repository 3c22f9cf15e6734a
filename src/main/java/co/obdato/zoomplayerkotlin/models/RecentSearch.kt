/*
 * Pairs a search query with a Long timestamp; data-class equality compares both fields.
 */
package co.obdato.zoomplayerkotlin.models

data class RecentSearch(
    val query: String,
    val timestamp: Long
)
