/*
 * Checks whether external-storage read or write permission is held for one activity and requests
 * it if it is not. Each request method returns true when access is already granted or the device
 * predates runtime permissions. Otherwise it opens the system dialog and returns false. The user's
 * answer then arrives in the activity's permission-result callback, tagged with the matching
 * request code.
 */
package co.obdato.zoomplayerkotlin.supporting

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class PermissionsManager(val activity: Activity) {
    companion object {
        /**
         * The activity's result callback must compare against these codes, 138 for read and 139
         * for write, to tell the two requests apart.
         */
        val READ_PERMISSION_REQUEST = 138
        val WRITE_PERMISSION_REQUEST = 139
        private val READ_PERMISSION = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        private val WRITE_PERMISSION = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun requestRead(): Boolean {
        // Below API 23, storage permissions are granted at install time, so the check is skipped
        // and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                activity.requestPermissions(READ_PERMISSION, READ_PERMISSION_REQUEST)
                return false
            }
        }
        return true
    }

    fun requestWrite(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.requestPermissions(WRITE_PERMISSION, WRITE_PERMISSION_REQUEST)
                return false
            }
        }
        return true
    }

    /**
     * ContextCompat performs the check the same way on every API level.
     */
    private fun hasPermission(perm: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED
    }
}
