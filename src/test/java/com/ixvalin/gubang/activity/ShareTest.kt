/*
 * Shares article 1201 from its detail screen through the share pop-up's grid and checks the toast
 * and clipboard the app leaves. A share target counts as present only after its package is
 * installed in the shadow package manager; otherwise the app prompts to download it. The card
 * target opens ShareActivity, whose picture loads off the main thread before its own grid can
 * share it.
 */
package com.ixvalin.gubang.activity

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.support.v7.widget.RecyclerView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.pop.SharePopWindow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShareTest : ContentScreenTest() {

    private fun article(): NewsDetailActivity {
        loginAs(SHARER)
        NewsDetailActivity.start(host(), 1201)
        return followNext()!!
    }

    /** Opens the share pop-up and taps the target at this grid position. */
    private fun share(a: NewsDetailActivity, target: Int) {
        // ClickUtils drops a tap within 1 s of the one before, so each share first waits out that
        // window.
        pastDoubleTapWindow()
        click(a, R.id.tv_share)
        // The grid's children follow SharePopWindow's target order, so the constant picks the
        // child.
        popup().findViewById<RecyclerView>(R.id.rv_grid).getChildAt(target).performClick()
        idle()
    }

    /**
     * Registers the package in the shadow package manager so the app finds the target installed.
     */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"
        applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
    })

    @Test
    fun sharingToAPlatformEarnsTheServersReward() {
        installWeChat()
        share(article(), SharePopWindow.WX)
        assertEquals("分享成功\n+3积分", toast())
    }

    @Test
    fun copyingTheLinkAndAMissingAppEachSaySo() {
        val a = article()
        share(a, SharePopWindow.WX)
        assertEquals("请前往应用商店下载app", toast())
        share(a, SharePopWindow.COPY)
        assertEquals("复制成功", toast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copied link ends with the article's id, 1201.
        assertEquals("https://www.share-site.example/mobile/article/1201", clip.toString())
    }

    @Test
    fun shareCardLoadsTheServersPictureAndSharesItWithTheReward() {
        installWeChat()
        share(article(), SharePopWindow.CARD)
        val card = followNext<ShareActivity>()!!
        val grid = card.findViewById<RecyclerView>(R.id.rv_grid)
        // The four grid items appear only once the card picture has loaded on another thread.
        waitFor("the card picture") { grid.adapter?.itemCount == 4 }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pastDoubleTapWindow()
        idle()
        grid.getChildAt(0).performClick()
        idle()
        assertEquals("分享成功\n+3积分", toast())
    }
}
