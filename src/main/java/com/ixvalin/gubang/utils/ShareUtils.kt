/*
 * Shares images and web links to third-party platforms through ShareSDK, runs third-party login,
 * and checks whether related apps are installed. Before an image is shared it is re-encoded:
 * getNewImagePath decodes the file, and saveBitmap writes it as a JPEG at quality 100 to a new
 * share_temp*.jpg file in the external storage root. The share then uses that new path, or the
 * original one if re-encoding throws. Result listeners are set on the Platform object before share
 * or showUser is called. The bitmap helpers only build images in memory and leave saving to the
 * caller.
 */
package com.ixvalin.gubang.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.base.MyApplication

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ShareUtils {

    companion object {

        /**
         * Shares an image file to the platform named by type. Success and cancel show a toast,
         * errors are only logged, and the caller gets no result back.
         */
        fun shareImage(imagePath: String, type: String) {
            var mPlatform: Platform = ShareSDK.getPlatform(type)
            val sp = Platform.ShareParams()
            try {
                // Re-encoding needs MyApplication.inStance to be set. If it is null, or the file
                // cannot be decoded, the exception is caught here and the original path is shared
                // unchanged.
                sp.setImagePath(getNewImagePath(imagePath, MyApplication.inStance!!.applicationContext))
            } catch (e: Exception) {
                e.printStackTrace()
                sp.setImagePath(imagePath)
            }
            mPlatform.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                    Toast.makeText(MyApplication.conText, "分享成功", Toast.LENGTH_SHORT).show()
                }

                override fun onCancel(platform: Platform?, i: Int) {
                    Toast.makeText(MyApplication.conText, "取消分享", Toast.LENGTH_SHORT).show()
                }

                override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                    Log.d("ShareSDK", "onError ---->  分享失败" + throwable?.stackTrace.toString())
                }
            }
            // 执行图文分享
            mPlatform.share(sp)
        }

        /**
         * Unlike shareImage, this first writes the bitmap to a temp file, then logs each result
         * and forwards it to the caller's listener.
         */
        fun shareImageBitmap(imageData: Bitmap, type: String, platformActionListener: PlatformActionListener) {
            val mPlatform: Platform = ShareSDK.getPlatform(type)
            val sp = Platform.ShareParams()
            // Only this method sets SHARE_IMAGE; shareImage leaves the share type unset.
            sp.shareType = Platform.SHARE_IMAGE
            // This call is outside the try, so a failure to create the temp file reaches the
            // caller. When the re-encode below succeeds, each share writes two temp files.
            val imgFile = saveBitmap("", imageData)
            try {
                sp.setImagePath(getNewImagePath(imgFile, MyApplication.inStance!!.applicationContext))
            } catch (e: Exception) {
                e.printStackTrace()
                sp.setImagePath(imgFile)
            }

            // Results are logged, then handed on to the listener passed in.
            mPlatform.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                    Log.d("ShareSDK", "onComplete ---->  分享成功");
                    platformActionListener.onComplete(platform, i, hashMap)
                }

                override fun onCancel(platform: Platform?, i: Int) {
                    Log.d("ShareSDK", "onCancel ---->  取消分享");
                    platformActionListener.onCancel(platform, i)
                }

                override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {
                    Log.d("ShareSDK", "onError ---->  分享失败" + throwable?.stackTrace.toString())
                    platformActionListener.onError(platform, i, throwable)
                }
            }
            // 执行图文分享
            mPlatform.share(sp)
        }

        /**
         * Fills ShareParams differently for each platform. WeChat and Moments get title, url, text
         * and imageUrl as a webpage share, while QQ puts the link in titleUrl instead of url. Any
         * other platform name shares empty params.
         */
        fun shareWeb(imgUrl: String, title: String, content: String, url: String, shareType: String, picList: ArrayList<String>, platformActionListener: PlatformActionListener) {
            val mPlatform = ShareSDK.getPlatform(shareType)
            val sp = Platform.ShareParams()
            if (shareType == WechatMoments.NAME || shareType == Wechat.NAME) {
                sp.title = title
                sp.url = url
                sp.text = content
                sp.imageUrl = imgUrl
                sp.shareType = Platform.SHARE_WEBPAGE
            } else if (shareType == QQ.NAME) {
                sp.title = title
                sp.text = content
                sp.titleUrl = url
                sp.imageUrl = imgUrl
                sp.shareType = Platform.SHARE_WEBPAGE
            } else if (shareType == SinaWeibo.NAME) {
                // Title and url are joined with no separator; for example, title "News" and url
                // "/p/1" give the text "News/p/1". No share type is set for Weibo.
                sp.text = title + url
                if (!ListUtils.isEmpty(picList))
                    sp.imageArray = picList.toTypedArray()
            }
            //设置分享事件回调
            mPlatform.platformActionListener = platformActionListener
            //执行图文分享
            mPlatform.share(sp)
        }

        /**
         * 获取分享图片
         * @return
         */
        fun getNewImagePath(imgPath: String, context: Context): String {
            // decodeFile returns null for a missing or undecodable file. saveBitmap then throws on
            // the null argument, and both share methods catch that.
            val topBitmap = BitmapFactory.decodeFile(File(imgPath).absolutePath);
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            return saveBitmap(externalStorageDirectory.getAbsolutePath() + File.separator
                    + "share.jpg", topBitmap)
        }

        /**
         * 将View绘制到1080x150的图片上
         */
        fun loadBitmapFromView(v: View): Bitmap {
            // The view is forced to exactly 1080 by 150 pixels, whatever its own size, and
            // anything outside that box is clipped. The ARGB_8888 bitmap takes 1080 × 150 × 4 =
            // 648,000 bytes.
            val w = 1080
            val h = 150
            var b: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            var c = Canvas(b)
            v.layout(0, 0, w, h)
            v.draw(c)
            return b
        }

        /**
         * 保存图片到外部存储的临时文件
         *
         * @return 临时文件的绝对路径
         */
        fun saveBitmap(path: String, mBitmap: Bitmap): String {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val absolutePath = externalStorageDirectory.absolutePath
            // createTempFile inserts generated characters between prefix and suffix, so each call
            // leaves a new file behind. It is outside the try, so its IOException reaches the
            // caller.
            val imgFile = File.createTempFile("share_temp", ".jpg", File(absolutePath))
            try {
                val fOut = FileOutputStream(imgFile)
                // JPEG keeps no alpha channel. Quality 100 keeps the most detail at the largest
                // file size.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
                fOut.close()

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return imgFile.absolutePath
        }

        // 直接合并 重叠的部分直接覆盖了
        private fun addBitmap(first: Bitmap, second: Bitmap): Bitmap {
            val width = first.width
            var height = first.height + second.height
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val canvas = Canvas(result)
            canvas.drawBitmap(first, 0F, 0F, Paint())
            canvas.drawBitmap(second, first.height.toFloat(), 0F, Paint())
            return result
        }

        /**
         * 合并图片(成上下结构)
         *
         * @param firstBitmap  第一张图片(排在上面)
         * @param secondBitmap 第二张图片(排在下面)
         * @return 合并后的图片
         */
        fun mergeBitmap(firstBitmap: Bitmap, secondBitmap: Bitmap): Bitmap {
            // The output takes its width and config from the first bitmap. For example, 1080×1920
            // above 1080×150 gives 1080×2070, and a second bitmap wider than 1080 is cut off.
            var bitmap = Bitmap.createBitmap(firstBitmap.width,
                    firstBitmap.height + secondBitmap.height, firstBitmap.config)
            var canvas = Canvas(bitmap)
            canvas.drawBitmap(firstBitmap, Matrix(), null)
            // The second bitmap starts at y equal to the first one's height, so the two never
            // overlap.
            canvas.drawBitmap(secondBitmap, 0.toFloat(), firstBitmap.height.toFloat(), null)
            return bitmap
        }

        /**
         * 三方登录
         */
        fun login(activity: Activity, shareName: String, platformActionListener: PlatformActionListener) {
            // Authorises through the named platform and fetches the user's profile. Results arrive
            // only through the given listener.
            val plat = ShareSDK.getPlatform(shareName)
            ShareSDK.setActivity(activity)
            plat.SSOSetting(false)
            plat.platformActionListener = platformActionListener
            // showUser(null) asks for the current user's own profile, so the listener must already
            // be set to receive the result.
            plat.showUser(null)

            // Removes the platform's stored account right after the request starts, so no
            // authorisation is kept for the next login.
            plat.removeAccount(true)
        }


        /**
         * 判断第三方app是否安装
         *
         * @param context
         * @return
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (packageInfo == null) {
                return false
            } else {
                return true
            }
        }

        fun isInstallWeiBo(context: Context): Boolean {
            return isAppInstalled(context, "com.sina.weibo")
        }

        fun isInstallWX(context: Context): Boolean {
            return isAppInstalled(context, "com.tencent.mm")
        }

        fun isInstallQQ(context: Context): Boolean {
            return isAppInstalled(context, "com.tencent.mobileqq")
        }

        /**
         * 应用宝是否安装，已安装则打开本应用的详情页
         *
         * @param context
         * @return
         */
        fun isMobile_spExist(context: Context): Boolean {
            val pkgList: List<PackageInfo> = context.packageManager.getInstalledPackages(0)// 获取所有安装程序的包信息
            val size = pkgList.size
            for (i in 0..size - 1) {
                val pI = pkgList[i]

                if (pI.packageName.equals("com.tencent.android.qqdownloader")) {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val content_url = Uri.parse("market://details?id=com.ixvalin.gubang")
                    try {
                        // The explicit component sends the intent only to that store's link
                        // activity, never to another market handler.
                        intent.setClassName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity")
                        intent.data = content_url
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                }
            }
            ToastUtils.showShort(context, "请前往应用商店下载app")
            return false
        }
    }

}
