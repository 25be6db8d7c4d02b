/*
 * Starts camera capture, Matisse gallery picking and uCrop cropping from an Activity, and turns
 * the Uris they return into file paths. takePhoto and pickPhoto launch their screens with request
 * codes 1 and 2. The caller's onActivityResult then hands the result Intent to pickPhotoResult,
 * cropImage or cropImageForMatisse, and getCropUri or getCropPath read the crop output. Camera
 * shots go to "<fileName>.jpg" in the app's external Pictures folder. getTakePhotoFileName and
 * getTakePhotoFile rebuild that path from the name, so they must get the same fileName and
 * application id that takePhoto got. Cropped images are written to cacheDir under
 * destinationFileName.
 */
package com.ixvalin.comlibrary.utils.photo

import android.app.Activity
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.ixvalin.comlibrary.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.FileUtils
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import id.zelory.compressor.Compressor
import java.io.File
import java.io.IOException

/**
 * Stateless singleton; every call gets its Activity or Context as an argument.
 */
object PhotoUtil {

    /**
     * The caller matches onActivityResult's requestCode against these to tell a camera result (1)
     * from a gallery result (2); uCrop.start reports with its own request code.
     */
    const val REQUEST_TAKE_PHOTO = 1//请求码
    const val REQUEST_PICK_PHOTO = 2//请求码

    fun takePhoto(activity: Activity, fileName: String, buildConfigApplicationId: String): Uri? {

        //指定开启系统相机的Action
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        if (hasSdCard()) {//判断SD卡是否
            var file: File?
            var uri: Uri?
            //判断版本号
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // Both branches build the same file, so the later path lookups only depend on
                // fileName.
                file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.jpg")
                // This authority must match the provider declared in the app manifest, or
                // getUriForFile throws.
                val authority: String = buildConfigApplicationId + ".fileprovider"
                // Lets the camera app write into the content Uri it receives.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(activity, authority, file)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            } else {
                file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.jpg")
                uri = Uri.fromFile(file)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            // With EXTRA_OUTPUT set, the photo lands in the file, so the returned Uri, not the
            // result Intent, locates it.
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO)
            return uri
        }
        return null
    }

    /**
     * Shows JPEG and PNG only, numbers each selection up to maxSelectable, and loads thumbnails
     * through Glide4Engine. The result arrives with REQUEST_PICK_PHOTO.
     */
    fun pickPhoto(activity: Activity, maxSelectable: Int, theme: Int =R.style.Matisse_Zhihu) {
        Matisse.from(activity)
                .choose(mutableSetOf(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(maxSelectable)
                .theme(theme) //设置主题
                .gridExpectedSize(activity.resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(Glide4Engine())
                .forResult(REQUEST_PICK_PHOTO)
    }

    /**
     * 返回照片
     * @param data intent
     */
    fun pickPhotoResult(data: Intent?): List<Uri>? {
        // 获取结果
        return Matisse.obtainResult(data)
    }

    /**
     * 截取图片,
     * 使用ucrop。
     * @param source 需要裁剪的图片(uri)
     * @param destinationFileName 裁剪后图片的文件名
     */
    fun cropImage(activity: Activity, source: Uri, destinationFileName: String, themeOptions: UCrop.Options = UCrop.Options(), xyscale: Pair<Float, Float>? = null, maxWidthAndrHeight: Pair<Int, Int>? = null, isUseSourceImageAspectRatio: Boolean? = null) {
        // 裁剪后图片的绝对路径
        val cropImagePath = activity.cacheDir.toString() + File.separator + destinationFileName
        // The crop output lives in the app cache, so a repeated destinationFileName points at the
        // same file.
        val file = File(cropImagePath)
        // 这个Uri代表裁剪后图片文件的地址
        val cropImageUri = Uri.fromFile(file)

        //自由裁剪（默认），没有设置scale值,需要调用useSourceImageAspectRatio()
        val uCrop = UCrop.of(source, cropImageUri)
                .withOptions(themeOptions)
//        进行图片比例裁剪
        if (xyscale != null){
            // The pair is width to height; for example, Pair(16f, 9f) gives a 16:9 crop frame.
            uCrop.withAspectRatio(xyscale.first, xyscale.second)
        }

        // A max result size takes precedence: isUseSourceImageAspectRatio is only consulted when
        // no size is given, and it only has an effect when it is true.
        if (maxWidthAndrHeight != null) {
            uCrop.withMaxResultSize(maxWidthAndrHeight.first, maxWidthAndrHeight.second)
        } else {
            if (isUseSourceImageAspectRatio != null){
                if (isUseSourceImageAspectRatio){
                    uCrop.useSourceImageAspectRatio()
                }
            }
        }

        // The result comes back to this activity's onActivityResult, where getCropUri or
        // getCropPath read it.
        uCrop.start(activity)
    }

    /**
     * Returns null when the Intent carries no uCrop output.
     */
    fun getCropUri(data: Intent): Uri? {
        return UCrop.getOutput(data)
    }

    /**
     * Throws NullPointerException instead of returning null when there is no crop output;
     * otherwise returns whatever FileUtils resolves.
     */
    fun getCropPath(context: Context, data: Intent): String? {
        getCropUri(data)?.let {
            return getFilePathForUri(context, it)
        } ?: throw NullPointerException()
    }


    /**
     * 对图片裁剪,用于matisse裁剪，需要转换一下获取绝对路经
     * @param activity 发起裁剪的activity
     * @param data matisse选择照片返回的intent
     * @param destinationFileName 裁剪后图片的文件名
     */
    fun cropImageForMatisse(activity: Activity,data: Intent?, destinationFileName: String, themeOptions: UCrop.Options = UCrop.Options(), xyscale: Pair<Float, Float>? = null, maxWidthAndrHeight: Pair<Int, Int>? = null, isUseSourceImageAspectRatio: Boolean? = null) {
        // Silently does nothing for a null Intent or null result list; only the first selected
        // image is cropped, even if several were picked.
        if (data != null) {
            val matisse = Matisse.obtainResult(data)
            if (matisse != null){
                val source = matisse?.get(0)
                if (source != null){
                    val sourcepath = getFilePathForUri(activity, source)

                    val cropImagePath = activity.cacheDir.toString() + File.separator + destinationFileName
                    val file = File(cropImagePath)

                    // The picked content Uri is resolved to a path and rewrapped as a file Uri
                    // before being handed to uCrop.
                    val uCrop = UCrop.of(Uri.fromFile(File(sourcepath)), Uri.fromFile(file))
                            .withOptions(themeOptions)

                    if (xyscale != null){
                        uCrop.withAspectRatio(xyscale.first, xyscale.second)
                    }

                    // Same precedence as in cropImage: a max size wins over the source-aspect
                    // flag.
                    if (maxWidthAndrHeight != null) {
                        uCrop.withMaxResultSize(maxWidthAndrHeight.first, maxWidthAndrHeight.second)
                    }else {
                        if (isUseSourceImageAspectRatio != null){
                            if (isUseSourceImageAspectRatio){
                                uCrop.useSourceImageAspectRatio()
                            }
                        }
                    }
                    uCrop.start(activity)
                }
            }
        }
    }


    /**
     * 通过文件名获取拍照所存储的绝对路径
     */
    fun getTakePhotoFileName(context: Context, fileName: String, buildConfigApplicationId: String): String {
        // Returns an empty string when no Uri is obtained. On API 23 and below that means the file
        // does not exist, which also shows a toast. On API 24 and up the path is returned without
        // checking that the file exists.
        var file: File?
        var uri: Uri? = null
        var filename: String = ""
        //判断版本号
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            //从外部 关联filprovider
            file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.jpg")
            val authority: String = buildConfigApplicationId + ".fileprovider"
            uri = FileProvider.getUriForFile(context, authority, file)
        } else {
            file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.jpg")
            if (file.exists()){
                uri = Uri.fromFile(file)
            }else {
                Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show()
            }
        }
        if (uri != null){
            // On API 24 and up the path comes straight from the File; otherwise the file Uri is
            // resolved through getAbsoluteImagePath, which falls back to the Uri's own path.
            file = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.jpg")
            } else {
                File(getAbsoluteImagePath(context, uri))
            }

            filename = file.absolutePath
        }
        return filename
    }

    /**
     * 获取拍照当前File
     */
    @Throws(IOException::class)
    fun getTakePhotoFile(context: Context, fileName: String, buildConfigApplicationId: String): File {
        // Returns a compressed copy of the captured photo, not the original file; compression
        // errors surface as IOException.
        return Compressor(context).compressToFile(File(getTakePhotoFileName(context, fileName, buildConfigApplicationId)))
    }


    /**
     * uri所对应的路径
     */
    fun getAbsoluteImagePath(context: Context, contentUri: Uri): String {
        // Reads the MediaStore DATA column by calling loadInBackground directly, so the query runs
        // on the caller's thread.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val loader = CursorLoader(context, contentUri, proj, null, null, null)
        // 获取游标
        val cursor = loader.loadInBackground()
        // Any failure, such as a null cursor or a missing column, is printed and falls through to
        // returning contentUri.path; the cursor is closed either way.
        try {
            // 根据列名获取列索引
            val column_index = cursor!!.getColumnIndex(MediaStore.Images.Media.DATA)
            // 游标从初始位置滑到第一行
            cursor.moveToFirst()
            // 根据列索引获取文件绝对路径
            val result: String = cursor.getString(column_index)
            return result
        }catch (e: Exception){
            e.printStackTrace()
        } finally{
            cursor?.close()
        }
        return contentUri.path
    }

    /**
     * 根据uri返回文件路经
     */
    fun getFilePathForUri(context: Context, uri: Uri) = FileUtils.getPath(context, uri)

    /**
     * 判断是否有SD卡
     */
    private fun hasSdCard(): Boolean {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as having no card, so takePhoto
        // returns null.
        val status = Environment.getExternalStorageState()
        return status == Environment.MEDIA_MOUNTED
    }
}
