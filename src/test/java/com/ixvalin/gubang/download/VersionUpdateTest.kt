/*
 * Drives the in-app update dialog that MainActivity shows under Robolectric. Each launch finds the
 * dialog by its fragment tag "111", reads its text and buttons, taps the download button, and then
 * waits in nextStartedActivity for the Intent that the download's thread starts. The first test
 * follows a good download to the installer Intent. The second shows that no dialog appears when
 * the served version is not newer than the installed one. The third makes the save or the fetch
 * fail and expects a browser Intent and the buttons back. Seeds changed on StubServer are put back
 * in finally blocks, so later launches see version 1.1.0 and the package URL again.
 */
package com.ixvalin.gubang.download

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.utils.SpUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubserver.StubServer

class VersionUpdateTest : AppTest() {

    /** The activity the download's thread starts, waited for up to 5 s. */
    private fun nextStartedActivity(): Intent? {
        // The wait is 100 rounds of 50 ms. idle() runs the main looper in each round, so UI work
        // posted from the download's thread lands before the shadow is checked.
        for (i in 0 until 100) {
            idle()
            // nextStartedActivity takes the Intent off Robolectric's queue, so each call sees only
            // a start that no earlier call has read.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun newerVersionShowsRemarksAndUpdateDownloadsAndHandsTheFileToTheInstaller() {
        SpUtils.setHasAgreeProtocol(true)
        // Storage permissions and package installs are allowed up front, so the run does not
        // depend on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // As on a device, the public Download folder lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile.toPath())
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        // The cast throws if the fragment under this tag is of another type, and a null result
        // also fails here.
        val dialog = main.supportFragmentManager.findFragmentByTag("111") as VersionUpdateDialogFragment
        val root = dialog.view!!
        assertEquals("1. 自选股支持置顶\n2. 行情图加载更快\n3. 修复若干问题", root.findViewById<TextView>(R.id.txtv_content).text.toString())
        // The seed's update is not forced ("1"), so it can be put off.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.txtv_wait).visibility)
        assertTrue(dialog.isCancelable)

        // While the download runs, the progress block replaces the button row.
        root.findViewById<View>(R.id.txtv_nowDownload).performClick()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llayout_downloadprogress).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.layout_button).visibility)
        // The progress checks come after this wait, so they read the state the dialog reached at
        // the end of the download.
        val install = nextStartedActivity()
        assertEquals("下载完成", root.findViewById<TextView>(R.id.txtv_progress).text.toString())
        val progress = root.findViewById<ProgressBar>(R.id.progress)
        // Requiring max > 0 rules out the case where both values are 0, which would pass the
        // equality without any bytes being counted.
        assertTrue(progress.max > 0 && progress.progress == progress.max)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The URI's authority is the app's FileProvider, so the installer gets a content URI for
        // the file.
        assertEquals("com.ixvalin.gubang.fileprovider", install.data!!.authority)
        val file = File(dialog.filePath!!)
        // The URI path is tied to the saved file by its name under Download, which links the
        // Intent to dialog.filePath.
        assertTrue(install.data!!.path!!.endsWith("/Download/" + file.name))
        // The saved file must hold exactly the body the server returns for the package path.
        assertEquals("stand-in package for static/app/gubang-1.1.0.apk\n", file.readText())
    }

    @Test
    fun noDialogWhenTheServersVersionIsNotNewer() {
        SpUtils.setHasAgreeProtocol(true)
        // Seeding 1.0.0 offers a version that is not newer than the installed one.
        StubServer.addSeed("""{"version":{"outterversionCode":"1.0.0"}}""")
        try {
            val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
            // A null result means no dialog fragment was ever added.
            assertEquals(null, main.supportFragmentManager.findFragmentByTag("111"))
        } finally {
            // Version 1.1.0 is put back so that the next launch and the other tests see an update
            // again.
            StubServer.addSeed("""{"version":{"outterversionCode":"1.1.0"}}""")
        }
        // The check sends the installed version: a build that is already 1.1.0 gets no dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("111"))
    }

    @Test
    fun aDownloadThatCannotBeSavedOrFetchedGoesToTheBrowserAndGivesTheButtonsBack() {
        SpUtils.setHasAgreeProtocol(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // This helper launches the app and taps download. After a failure it expects the browser
        // to open the given URL, with the buttons visible again, the progress hidden and the
        // dialog cancelable.
        fun download(url: String) {
            val dialog = launch<MainActivity>(Intent(app, MainActivity::class.java)).supportFragmentManager.findFragmentByTag("111") as VersionUpdateDialogFragment
            val root = dialog.view!!
            root.findViewById<View>(R.id.txtv_nowDownload).performClick()
            val browser = nextStartedActivity()
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.layout_button).visibility)
            assertEquals(View.GONE, root.findViewById<View>(R.id.llayout_downloadprogress).visibility)
            assertTrue(dialog.isCancelable)
            assertEquals(Intent.ACTION_VIEW, browser!!.action)
            assertEquals(url, browser.dataString)
        }
        // A folder stands where the package would be saved, so it cannot be written.
        val inTheWay = File(downloads, "gubang" + SimpleDateFormat("yyyy_MM_dd").format(Date()) + "_1.1.0.apk").apply { mkdirs() }
        // The folder only blocks the save if its name matches the file the dialog writes: the
        // prefix, the current date in yyyy_MM_dd and the version.
        download("https://admin.service.example/static/app/gubang-1.1.0.apk")
        // The server no longer has the package: nothing is left in the Download folder.
        inTheWay.delete()
        // Pointing downloadUrl at a path the server does not have makes the fetch fail.
        StubServer.addSeed("""{"version":{"downloadUrl":"https://admin.service.example/static/app/removed"}}""")
        try {
            download("https://admin.service.example/static/app/removed")
            // The folder was deleted above, so any entry left here would be a file written by the
            // failed download.
            assertEquals(0, downloads.list()!!.size)
        } finally {
            // The package URL is restored for the tests that follow.
            StubServer.addSeed("""{"version":{"downloadUrl":"https://admin.service.example/static/app/gubang-1.1.0.apk"}}""")
        }
    }
}
