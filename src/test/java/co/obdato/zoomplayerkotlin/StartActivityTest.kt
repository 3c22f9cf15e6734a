/*
 * Drives the launcher screen under Robolectric. launch builds the activity from the package's
 * launch intent, and describe renders its view tree as indented text, which the first test prints.
 * The tests then check the action grid, the permission request and the refusal toast.
 */
package co.obdato.zoomplayerkotlin

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import co.obdato.zoomplayerkotlin.ui.localBrowser.LocalBrowserActivity
import co.obdato.zoomplayerkotlin.ui.settings.SettingsActivity
import co.obdato.zoomplayerkotlin.ui.startActivity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start job, and the README's start command: the launcher activity from the manifest, its
 * screen printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /**
     * The activity is resolved through the manifest's launcher intent rather than by its class, so
     * the test fails if StartActivity stops being the launcher; setup() runs create, start and
     * resume.
     */
    private fun launch(): StartActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
    }

    /**
     * Walks the tree depth first and prints one line per view with its class, resource entry name,
     * text and drawable size; each child level adds two spaces of indent.
     */
    private fun describe(view: View, indent: String = ""): String {
        val name = view.javaClass.simpleName
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val image = (view as? ImageView)?.drawable?.let { " [image ${it.intrinsicWidth}x${it.intrinsicHeight}]" } ?: ""
        val children = (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).joinToString("") { describe(group.getChildAt(it), "$indent  ") }
        } ?: ""
        return "$indent$name$id$text$image\n$children"
    }

    @Test
    fun launcherShowsTheActionGridAndEachTapOpensItsScreen() {
        val activity = launch()
        val grid = activity.findViewById<GridView>(R.id.startGridView)
        // A GridView makes its child cells only during layout, so it is measured and laid out in a
        // 1080x1920 frame before childCount and getChildAt are used.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        println("Screen of ${activity.javaClass.simpleName} (${activity.title}):\n" + describe(activity.window.decorView.findViewById(android.R.id.content)))

        assertEquals(2, grid.adapter.count)
        assertEquals(2, grid.childCount)
        val shadow = shadowOf(activity)
        // The permission request was already made during launch, before any tap.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.lastRequestedPermission.requestedPermissions[0])

        // Each nextStartedActivity read consumes one started intent, so the second assertion sees
        // only the second tap's start.
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertEquals(LocalBrowserActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        grid.performItemClick(grid.getChildAt(1), 1, 0)
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedReadAccessSaysItIsNeeded() {
        val activity = launch()
        // The grant result -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(138, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Need read permissions"))
    }
}
