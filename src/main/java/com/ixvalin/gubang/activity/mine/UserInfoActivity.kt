/*
 * Shows the user's avatar, nickname and phone number from a MineBean passed in the launch intent,
 * and lets the user change each of them or log out. The companion start puts the bean into the
 * intent, and loadData reads it back and wires the click listeners. To change the avatar, a popup
 * menu asks for runtime permissions and starts capture or picking through PhotoUtil;
 * onActivityResult turns the result into a File, which questUpDateHead uploads as multipart. The
 * activity is registered with EventBus between initView and onDestroy, so it receives nickname and
 * phone updates in that window and posts head-update and logout events to other screens.
 */
package com.ixvalin.gubang.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.comlibrary.utils.photo.PhotoUtil
import com.ixvalin.comlibrary.widght.CurveMenu.CurveMenu
import com.ixvalin.comlibrary.widght.CurveMenu.CurveMenuItem
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.mine.MineBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import cn.jpush.android.api.JPushInterface

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import id.zelory.compressor.Compressor

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity:BaseActivity(){
    /**
     * Built on the first avatar tap and reused for every later tap.
     */
    private var curveMenu:CurveMenu?=null
    private var mineBean:MineBean?=null
    /**
     * Set to a millisecond timestamp just before takePhoto and passed again to getTakePhotoFile,
     * so both calls name the same capture file; it is empty until the first capture.
     */
    private var photoMark:String=""
    override fun getLayoutId(): Int = -1

    override fun getChildContentLayoutId(): Int = R.layout.activity_set_info

    override fun initView() {
        // Pairs with unregister in onDestroy; onMessageEvent is delivered only while registered.
        EventBus.getDefault().register(this)
        mTitleView?.setTitle("个人信息")
    }

    override fun loadData() {
        initReceive()
        initClick()
    }

    private fun initReceive() {
        // The cast is nullable, so a missing extra leaves mineBean null; every later read uses
        // safe calls, so the views then show empty text and the placeholder image.
        mineBean=intent.getSerializableExtra(EXTRA_MINE_BEAN) as MineBean?
        GlideUtils.loadPlaceImage(this, mineBean?.wxUser?.avatarUrl, findViewById<RoundImageView>(R.id.img_head),ContextCompat.getDrawable(this,R.mipmap.icon_head_simple),ContextCompat.getDrawable(this,R.mipmap.icon_head_simple))
        findViewById<TextView>(R.id.tv_msg_content)?.text=mineBean?.wxUser?.nickName
        // The number is shown after passing through StringUtils.replacePhoneNum, not as stored in
        // the bean.
        findViewById<TextView>(R.id.tv_phone_content)?.text= StringUtils.replacePhoneNum(mineBean?.wxUser?.mobilePhone)
    }

    /**
     * MAIN thread mode keeps the TextView writes below on the UI thread, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent){
        // Only nickname and phone events change the view; any other event, including the
        // WHAT_UPDATE_HEAD this activity posts, is ignored here.
        if(msg.what==msg.WHAT_UPDATE_NICK){
            findViewById<TextView>(R.id.tv_msg_content)?.text=msg.msg
        }else if(msg.what==msg.WHAT_UPDATE_PHONE){
            findViewById<TextView>(R.id.tv_phone_content)?.text=msg.msg
        }
    }
    private fun initClick() {
        findViewById<RelativeLayout>(R.id.rl_head)?.setOnClickListener {
            showCurveMenu()
        }

        findViewById<RelativeLayout>(R.id.rl_msg)?.setOnClickListener {
            // The check reads the bean's original nickname, but the value passed on is the current
            // TextView text, which may already hold a newer name from a WHAT_UPDATE_NICK event.
            if(!TextUtils.isEmpty(mineBean?.wxUser?.nickName)){
                SettingEtActivity.start(this,findViewById<TextView>(R.id.tv_msg_content)?.text.toString())
            }else{
                SettingEtActivity.start(this,"")
            }
        }

        findViewById<RelativeLayout>(R.id.rl_phone)?.setOnClickListener {
            SetPhoneActivity.start(this,Bundle())
        }

        findViewById<TextView>(R.id.tv_login_btn)?.setOnClickListener {
            // The callback runs only when the dialog's confirming button is pressed.
            MateriaDialogUtils.showDialog(this, "确定要退出登录吗?",MaterialDialog.SingleButtonCallback { dialog, _ ->
                dialog.dismiss()
                val msgEvent=MessageEvent()
                // Tells listeners to switch the main screen before this screen closes.
                msgEvent.what=msgEvent.WHAT_SELECT_MAIN
                EventBus.getDefault().post(msgEvent)
                // The refresh event is posted 500 ms later through the button view's handler
                // rather than right away.
                findViewById<TextView>(R.id.tv_login_btn).postDelayed({
                    val msgEvent1=MessageEvent()
                    msgEvent1.what=msgEvent.WHAT_REFRESH_MAIN
                    EventBus.getDefault().post(msgEvent1)
                },500)
                finish()
                // Clears the stored user data and stops push delivery for the whole app, not just
                // this screen.
                SpUtils.clearCustomInfo()
                JPushInterface.stopPush(this.applicationContext)
                SignInActivity.start(this, Bundle())
                // Leaves SignInActivity as the only activity in the stack kept by
                // ActivityStackUtils.
                ActivityStackUtils.getInstance().finishOtherActivity(SignInActivity::class.java)
            })
        }
    }

    private fun showCurveMenu(){
        // The menu and its listener are created only once; later calls just show it again.
        if(curveMenu==null){
            curveMenu= CurveMenu.getInstance(this)
                    .addMenu(CurveMenuItem(0, 0, "拍照"))
                    .addMenu(CurveMenuItem(1, 0, "从相册选择"))
                    .addMenu(CurveMenuItem(2, 0, "取消"))
                    .inflate(0, 80)
            curveMenu?.setOnCurveMenuListener(object : CurveMenu.OnCurveMenuListener {
                override fun onItemClick(tag: Int, item: CurveMenuItem?) {
                    // Tag 0 (capture) needs camera and storage permissions, tag 1 (pick) needs
                    // storage only, and tag 2 closes the menu; if a permission is denied, the
                    // Consumer receives false and nothing starts.
                    if(tag==0){
                        val rxPermissions= RxPermissions(this@UserInfoActivity)
                        rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(Consumer {
                            if(it){
                                photoMark=System.currentTimeMillis().toString()
                                PhotoUtil.takePhoto(this@UserInfoActivity,photoMark,"com.ixvalin.gubang")
                            }
                        })
                    }else if(tag==1){
                        val rxPermissions= RxPermissions(this@UserInfoActivity)
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(Consumer {
                            if(it){
                                PhotoUtil.pickPhoto(this@UserInfoActivity,1)
                            }
                        })
                    }else if(tag==2){
                        curveMenu?.dismiss()
                    }
                }
            })
        }
        curveMenu?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped without any message.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                PhotoUtil.REQUEST_TAKE_PHOTO->{
                    // Rebuilds the capture file from photoMark; captured photos are uploaded as
                    // they are, without compression.
                    val picFile=PhotoUtil.getTakePhotoFile(this, photoMark, "com.ixvalin.gubang")
                    questUpDateHead(picFile)
                }
                PhotoUtil.REQUEST_PICK_PHOTO->{
                    val uriList=PhotoUtil.pickPhotoResult(data)
                    // Only the first picked URI is used, even if several are returned.
                    if(!ListUtils.isEmpty(uriList) && uriList!=null){
                        val uri=uriList[0]
                        if(uri!=null){
                            var filePath=PhotoUtil.getFilePathForUri(this,uri)
                            // Any exception from path resolution or compression yields null, and
                            // the user gets a message instead of an upload.
                            var picFile=try { Compressor(this).compressToFile(File(filePath)) } catch (e: Exception) { null }
                            if (picFile != null) questUpDateHead(picFile) else showMsg("该图片包含文字或不存在，请换张图片试试")
                        }
                    }
                }
            }
        }
    }

    private fun questUpDateHead(picFile: File) {
        // Every exit path below calls hideLoading, whether it succeeds, fails, errors or throws.
        showLoading()
        try {
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"), picFile)
            // The file is sent under the form field "file", with its absolute path as the part's
            // filename.
            val body = MultipartBody.Part.createFormData("file", picFile.absolutePath, requestFile)
            val api= NetQuestUtils.getInstance().api
            // handleResult runs before the subscriber, so onSuccess, onFailure and onError receive
            // the processed result.
            api.upDateHead(body).compose(RxRequest.handleResult<Any>()).subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    // On success the local file is shown right away instead of reloading from the
                    // server.
                    GlideUtils.loadPlaceImage(this@UserInfoActivity, picFile, findViewById<RoundImageView>(R.id.img_head),ContextCompat.getDrawable(this@UserInfoActivity,R.mipmap.icon_head_simple),ContextCompat.getDrawable(this@UserInfoActivity,R.mipmap.icon_head_simple))
                    val msgEvent=MessageEvent()
                    // Other screens get the local absolute path of the uploaded image through the
                    // event's msg.
                    msgEvent.msg=picFile.absolutePath
                    msgEvent.what=msgEvent.WHAT_UPDATE_HEAD
                    EventBus.getDefault().post(msgEvent)
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
        } catch (e: Exception) {
            hideLoading()
            e.printStackTrace()
            showMsg("该图片包含文字或不存在，请换张图片试试")
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    companion object {
        val EXTRA_MINE_BEAN:String="extra_mine_bean"
        /**
         * bean may be null; the activity then shows empty fields.
         */
        fun start(context: Context,bean:MineBean?){
            val intent=Intent(context,UserInfoActivity::class.java)
            intent.putExtra(EXTRA_MINE_BEAN,bean)
            context.startActivity(intent)
        }
    }
}
