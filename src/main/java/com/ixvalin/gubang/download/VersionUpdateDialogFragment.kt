/*
 * Shows release notes in a dialog and, once storage permissions are granted, downloads an APK on a
 * background HandlerThread and then starts the package installer. newInstance packs the arguments
 * into a Bundle, and onViewCreated reads them back, starts the thread and wires the buttons. A
 * confirmed tap posts downloadAPk to that thread, which streams the file, pushes progress to the
 * UI thread and picks an install route by API level. filePath is shared with onActivityResult,
 * which retries the install after the unknown-sources settings screen returns. On any failure the
 * partial file is deleted and the URL is opened in another app.
 */
package com.ixvalin.gubang.download

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.content.FileProvider
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.gubang.R
import com.jakewharton.rxbinding2.view.RxView
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_version_update_dialog.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A simple [Fragment] subclass.
 * Use the [VersionUpdateDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VersionUpdateDialogFragment : DialogFragment() {
    /**
     * Read in both onCreate and onViewCreated; the download tap asserts it is non-null with !!.
     */
    internal var downloadUrl: String? = null
    /**
     * Only the value "2" forces the update: the dialog cannot be cancelled and the wait button is
     * hidden.
     */
    private var isForceUpdate: String? = null
    internal var versionCode: String? = null
    private var remarks: String? = null
    /**
     * Set by downloadAPk before the file is opened, and read again by onActivityResult, so that
     * install only works after a download in this same instance.
     */
    var filePath : String? = ""
    /**
     * Created and started in onViewCreated and quit in onDestroy.
     */
    lateinit var handlerThread: HandlerThread
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            downloadUrl = arguments?.getString(DOWNLOAD_URL)
            isForceUpdate = arguments?.getString(ISFORCEUPDATE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_version_update_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Removes the title bar; window features must be requested before the dialog's content
        // view is set.
        dialog.requestWindowFeature(STYLE_NO_TITLE)
        super.onViewCreated(view, savedInstanceState)
        downloadUrl = arguments?.getString(DOWNLOAD_URL)
        isForceUpdate = arguments?.getString(ISFORCEUPDATE)
        versionCode = arguments?.getString(OUTTERVERSIONCODE)
        remarks = arguments?.getString(REMARKS)
        // A dedicated looper thread keeps the blocking network and file I/O in downloadAPk off the
        // main thread.
        handlerThread = HandlerThread("download")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        txtv_content.text = remarks
        txtv_content.movementMethod = ScrollingMovementMethod.getInstance()
        if (isForceUpdate == "2") {
            isCancelable = false
            txtv_wait.visibility = View.GONE
            txtv_wait_line.visibility = View.GONE
        }
        txtv_wait.setOnClickListener { dismiss() }
        val rxPermissions = RxPermissions(activity!!)
        // throttleFirst drops repeat taps within 2 seconds so a double tap cannot queue two
        // downloads; ensure asks for both storage permissions and emits true only when all are
        // granted, so a denial leaves the dialog unchanged.
        RxView.clicks(txtv_nowDownload)
                .throttleFirst(2,TimeUnit.SECONDS)
                .compose(rxPermissions.ensure(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE))
                .subscribe{ granted ->
                    if (granted) {
                        // Locks the dialog during the download and swaps the buttons for the
                        // progress bar.
                        isCancelable = false
                        llayout_downloadprogress.visibility = View.VISIBLE
                        layout_button.visibility = View.GONE
                        // download runs on the background handler thread
                        handler.post {
                            // activity?.run skips the download if the fragment has been detached
                            // by the time the post runs.
                            activity?.run { downloadAPk(this, downloadUrl!!, versionCode!!) }
                        }
                    }
                }
    }

    /**
     * Runs on the handler thread, so every view change goes through runOnUiThread.
     */
    internal fun downloadAPk(context: Context, url: String,outterversionCode:String) {
        val date = SimpleDateFormat("yyyy_MM_dd").format(Date())
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The name joins the yyyy_MM_dd day stamp and the version code; version 12 gives
        // gubang<day>_12.apk in the public Downloads folder, and a repeat download on the same day
        // overwrites it.
        filePath = downloadDir.absolutePath + File.separator + "gubang" + date + "_" + outterversionCode + ".apk"
        println("filePath = $filePath")

        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        try {
            fileOutputStream = FileOutputStream(File(filePath))
            val fileURL = URL(url)
            val conn =  fileURL.openConnection() as HttpURLConnection
            conn.setRequestProperty("Content-type", "application/vnd.android.package-archive")

            // Any status other than 200 throws into the catch block and its fallback.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                // contentLength is -1 when the server sends no length.
                val total = conn.contentLength
                activity?.runOnUiThread { progress.max = total }
                inputStream = conn.inputStream
                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                var currentProgress = 0
                // Copies 1 KB at a time while counting bytes: three full reads and then 500 bytes
                // give 3572.
                while (-1 != len) {
                    currentProgress += len
                    // The lambda captures the var itself, so a posted update may show a later
                    // count than when it was posted.
                    activity?.runOnUiThread { progress.progress = currentProgress }
                    fileOutputStream.write(buffer, 0, len)
                    fileOutputStream.flush()
                    len = inputStream.read(buffer)
                }
                activity?.runOnUiThread {
                    txtv_progress.text = "下载完成"
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity?.let {
                                // From Android O, the app also needs the user's permission to
                                // install unknown apps.
                                if (it.packageManager.canRequestPackageInstalls()) {
                                    install(it, File(filePath))
                                } else {
                                    // Request code 999 links the return from the settings screen
                                    // to onActivityResult.
                                    MateriaDialogUtils.showDialog(context,"点击确定,设置允许未知来源应用安装开关即可立即升级更新",MaterialDialog.SingleButtonCallback{ dialog, which ->
                                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                        startActivityForResult(intent,999)
                                        dialog.dismiss()
                                    })

                                }
                            }
                        }else{
                            activity?.run {
                                install(this, File(filePath))
                            }
                        }

                    }else{
                        val uri = Uri.parse("file://$filePath")
                        installAPP(uri,context)
                    }
                }
            } else throw IOException("HTTP ${conn.responseCode}")
        } catch (e: Exception) {
            e.printStackTrace()
            // Removes the partial file so no truncated APK is left in Downloads.
            File(filePath).delete()
            activity?.runOnUiThread {
                // Restores cancelability unless the update is forced, and shows the buttons again.
                isCancelable = isForceUpdate != "2"
                llayout_downloadprogress.visibility = View.GONE
                layout_button.visibility = View.VISIBLE
                Toast.makeText(activity,"后台下载中...",Toast.LENGTH_SHORT).show()
                // Passes the URL to whichever app handles ACTION_VIEW so the user can still fetch
                // the APK there.
                val downloadIntent = Intent(Intent.ACTION_VIEW)
                downloadIntent.data = Uri.parse(url)
                startActivity(downloadIntent)
            }
        } finally {
            // Runs on both paths; inputStream stays null when the response was not 200.
            inputStream?.close()
            fileOutputStream?.close()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The install is retried without checking resultCode or the install permission again.
        if (requestCode == 999){
            activity?.run {
                install(this, File(filePath))
            }
        }

    }

    /**
     * Called here only below N; FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not
     * an activity.
     */
    internal fun installAPP(data: Uri, context: Context) {
        val promptInstall = Intent(Intent.ACTION_VIEW)
                .setDataAndType(data, "application/vnd.android.package-archive")
        //Intent.setDataAndType(uri,type)用于需要同时传递数据和类型，且不应该由系统自动推断的情况。如果你想要显式地设置意图的数据和MIME类型，你必须使用该方法。
        promptInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(promptInstall)
    }

    fun install(context: Context, downloadfile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        val apkUri = FileProvider.getUriForFile(context, "com.ixvalin.gubang.fileprovider", downloadfile)//包名.fileprovider
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK  //开启一个新的activity栈
        intent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION or
                //写权限
                FLAG_GRANT_READ_URI_PERMISSION
                //读权限
        )
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
    override fun onDestroy() {
        super.onDestroy()
        if (handlerThread != null) {
            // quit drops posts not yet delivered; a download already running continues until it
            // returns.
            handlerThread.quit()
        }
    }




    companion object {

        /**
         * Bundle keys shared by newInstance and the readers in onCreate and onViewCreated.
         */
        private val DOWNLOAD_URL = "download_url"
        private val ISFORCEUPDATE = "isforceupdate"
        private val OUTTERVERSIONCODE = "outterversioncode"
        private val REMARKS = "remarks"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment VersionUpdateDialogFragment.
         */
        fun newInstance(download_url: String, isforceupdate: String = "0", outterversioncode: String,
                        remarks: String): VersionUpdateDialogFragment {
            // isforceupdate defaults to "0", which leaves the dialog cancelable.
            val fragment = VersionUpdateDialogFragment()
            val args = Bundle()
            args.putString(DOWNLOAD_URL, download_url)
            args.putString(ISFORCEUPDATE, isforceupdate)
            args.putString(OUTTERVERSIONCODE, outterversioncode)
            args.putString(REMARKS, remarks)
            fragment.arguments = args
            return fragment
        }
    }
}
