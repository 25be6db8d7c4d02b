/*
 * Shows a popup with a four-column grid of six share icons and turns a tap into a share action. A
 * tap first passes its position to the optional OnShareClickListener, then setItem builds a link
 * from the type and id given to setShareData and either copies it, opens ShareActivity, or checks
 * that the target app is installed and shares through ShareUtils.shareWeb; the popup is dismissed
 * afterwards. setShareData, and setWeiBoPic for Weibo images, should be called before the user
 * taps, since setItem reads those fields only at tap time.
 */
package com.ixvalin.gubang.pop;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixvalin.comlibrary.base.BasePopupWindow;
import com.ixvalin.comlibrary.utils.CopyUtils;
import com.ixvalin.comlibrary.utils.GsonUtils;
import com.ixvalin.comlibrary.utils.ListUtils;
import com.ixvalin.gubang.R;
import com.ixvalin.gubang.activity.ShareActivity;
import com.ixvalin.gubang.adapter.SimplePicAdapter;
import com.ixvalin.gubang.config.ConstantsConfig;
import com.ixvalin.gubang.helper.WXInteractionHelper;
import com.ixvalin.gubang.utils.ShareUtils;
import com.ixvalin.gubang.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePopWindow extends BasePopupWindow {

    public interface OnShareClickListener {
        void onShareClick(int type);
    }

    private OnShareClickListener mOnShareClickListener;

    public void setShareClickListener(OnShareClickListener onShareClickListener) {
        this.mOnShareClickListener = onShareClickListener;
    }

    /**
     * Grid positions of the share targets; they match the icon order built in the constructor, so
     * setItem compares the tapped position against them directly.
     */
    public static final int WX = 0;
    public static final int WCHAT = 1;
    public static final int WEIBO = 2;
    public static final int mQQ = 3;
    public static final int CARD = 4;
    public static final int COPY = 5;
    /**
     * Content kinds accepted as the type in setShareData; setItem picks the link path from them.
     */
    public static int SHARE_ARTICAL = 1;
    public static int SHARE_QUESTION = 2;
    public static int SHARE_FAST_READ = 3;
    private   SimplePicAdapter adapter=null;
    private int id;
    private int type;//资讯，问题，快讯type:1、2、3
    private String shareTitle;
    private String shareDes;
    private String logoUrl;
    private ArrayList<Integer> dataList=new ArrayList<>();
    private ArrayList<String> mPicList=new ArrayList<>();
    /**
     * Field initialisers run right after the superclass constructor returns, so view must already
     * be set by BasePopupWindow's constructor at this point.
     */
    RecyclerView rvGrid = view.findViewById(R.id.rv_grid);
    public SharePopWindow(Context context,String msg,boolean outsideCancelable) {
        super(context, R.layout.share_pop_layout, outsideCancelable);
        rvGrid.setLayoutManager(new GridLayoutManager(context,4));
        if(adapter==null){
            adapter=new SimplePicAdapter();
        }
        rvGrid.setAdapter(adapter);
        dataList.clear();
        // Adds the icons in position order: WeChat, moments, Weibo, QQ, card, copy; reordering
        // them would change which action each icon triggers.
        for (int i=0;i<6;i++){
            if(i==0){
                dataList.add(R.mipmap.icon_share_wechart);
            }else if(i==1){
                dataList.add(R.mipmap.icon_share_friend);
            }else if(i==2){
                dataList.add(R.mipmap.icon_share_weibo);
            }else if(i==3){
                dataList.add(R.mipmap.icon_share_qq);
            }else if(i==4){
                dataList.add(R.mipmap.icon_share_card);
            }else{
                dataList.add(R.mipmap.icon_share_copy);
            }
        }
        adapter.setNewData(dataList);
        // The listener sees the raw position before the share runs, and dismiss follows setItem
        // even when setItem returns early, such as for a missing app.
        adapter.setOnItemClickListener((adapter, view, position) -> {

            if (mOnShareClickListener != null) {
                mOnShareClickListener.onShareClick(position);
            }
            setItem(position,context);
            dismiss();

        });
    }

    public static SharePopWindow newInstance(Context context,String msg,boolean outsideCancelable){
        return new SharePopWindow(context,msg,outsideCancelable);
    }

    public void setShareData(int id, int type, String shareTitle, String shareDes, String logoUrl){
        this.id=id;
        this.type=type;
        this.shareTitle = shareTitle;
        this.shareDes = shareDes;
        this.logoUrl = logoUrl;
    }
    /**
     * Keeps the caller's list itself; setItem passes it to every shareWeb call and, for Weibo,
     * serialises it into logoUrl.
     */
    public void setWeiBoPic(ArrayList<String> mPicList){
        this.mPicList=mPicList;
    }
    /**
     * 分享
     * @param position
     * @param context
     */
    private void setItem(final int position, final Context context) {
        // Stays empty when type is not 1, 2 or 3, for instance before setShareData runs and type
        // is still 0; the copy and share actions then get an empty link.
        String shareUrl = "";
        String shareName = "";
        if(type==SHARE_ARTICAL){
            // For a fast-read item with id 42 the path ends in mobile/news/42; articles and
            // questions take their middle segment from ConstantsConfig instead.
            shareUrl = "https://www.share-site.example/mobile/"+ConstantsConfig.INSTANCE.getSHARE_ARTICLE()+"/"+id;
        }else if(type==SHARE_QUESTION){
            shareUrl = "https://www.share-site.example/mobile/"+ConstantsConfig.INSTANCE.getSHARE_QUESTION()+"/"+id;;
        }else if(type==SHARE_FAST_READ){
            shareUrl = "https://www.share-site.example/mobile/"+"news/"+id;
        }

        if (position == WX) {
            // When WeChat is missing, isMobile_spExist is called and the share stops; the same
            // pattern guards moments, Weibo and QQ.
            if (!ShareUtils.Companion.isInstallWX(context)){
                ShareUtils.Companion.isMobile_spExist(context);
                return;
            }
            shareName = Wechat.NAME;

        }else if (position == WCHAT) {
            if (!ShareUtils.Companion.isInstallWX(context)){
                ShareUtils.Companion.isMobile_spExist(context);
                return;
            }
            shareName = WechatMoments.NAME;

        } else if (position == WEIBO) {
            if (!ShareUtils.Companion.isInstallWeiBo(context)){
                ShareUtils.Companion.isMobile_spExist(context);
                return;
            }
            // A non-empty picture list replaces logoUrl with its JSON form; the field itself is
            // assigned, so the replacement also applies to later taps on this window.
            if(!ListUtils.isEmpty(mPicList)){
                logoUrl=GsonUtils.toJson(mPicList);
            }
            shareName = SinaWeibo.NAME;
         }else if (position == mQQ) {
            if (!ShareUtils.Companion.isInstallQQ(context)){
                ShareUtils.Companion.isMobile_spExist(context);
                return;
            }
            shareName = QQ.NAME;

        }else if(position==CARD){
            // Card and copy finish here and never reach shareWeb.
            ShareActivity.Companion.start(context, id, type);
            return;
        }else if(position==COPY){
            CopyUtils.copy(shareUrl, context);
            // The toast appears only if the clipboard holds text after copying.
            if(CopyUtils.hasText(context) ){
                ToastUtils.showShort(context,"复制成功");
            }
            return;
        }
        // Only WeChat, moments, Weibo and QQ reach this call, each with its platform name; a
        // completed share reports the interaction with the same type and id.
        ShareUtils.Companion.shareWeb(logoUrl, shareTitle, shareDes, shareUrl, shareName, mPicList,new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("share", "onComplete");
                WXInteractionHelper.Companion.getShareInteraction(type,id);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("share", "onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("share", "onCancel");
            }
        });
    }


    @Override
    public void update(String msg) {
        super.update(msg);
    }

}
