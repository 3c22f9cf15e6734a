/*
 * Declares showSystemUI and hideSystemUI as extensions callable on any AppCompatActivity.
 */
package co.obdato.zoomplayerkotlin.ui

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.showSystemUI() {
}

fun AppCompatActivity.hideSystemUI() {
}
