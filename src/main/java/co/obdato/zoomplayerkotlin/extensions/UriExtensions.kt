package co.obdato.zoomplayerkotlin.extensions

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * The file path behind a file URI, or the `_data` path that a content URI's provider reports.
 */
fun Uri.getPath(context: Context): String? {
    if (scheme != ContentResolver.SCHEME_CONTENT) return path
    context.contentResolver.query(this, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
    }
    return null
}
