/*
 * Holds the options and current selection for one list preference.
 */
package co.obdato.zoomplayerkotlin.ui.settings

data class SettingsListData(val entries: Array<String>, val values: Array<String>, val index: Int, val summary: String)
