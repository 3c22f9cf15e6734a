/*
 * Preference dialog fragment that runs a caller-supplied callback only when the dialog closes with
 * a positive result; newInstance stores the preference key under "key" in its arguments.
 */
package co.obdato.zoomplayerkotlin.ui.settings

import android.os.Bundle

import androidx.preference.PreferenceDialogFragmentCompat

class DialogPrefFragCompat : PreferenceDialogFragmentCompat() {
    /**
     * Must be assigned before a positive close, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onPositiveResult: () -> Unit

    companion object {
        fun newInstance(key: String): DialogPrefFragCompat {
            val fragment = DialogPrefFragCompat()
            val args = Bundle(1)
            args.putString("key", key)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            onPositiveResult()
        }
    }
}
