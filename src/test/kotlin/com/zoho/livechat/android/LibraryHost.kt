package com.zoho.livechat.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatFragment
import com.zoho.livechat.android.provider.LDChatProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ChatServiceStandIn
import java.time.Duration

/**
 * Plays the host app under Robolectric: it registers the library's manifest providers (Robolectric
 * does not create them by itself), points the library at the chat service stand-in and starts the
 * library as a host's Application would. One stand-in serves every test: the library keeps its
 * remote services for the life of the process.
 */
object LibraryHost {
    val standIn: ChatServiceStandIn by lazy { ChatServiceStandIn.start(0) }

    fun start(application: Application) {
        // Each test is a new start of the host app: the push channel of the previous one ends, and
        // no screen of the library is open yet (the chat screens that earlier tests left open hear
        // no more broadcasts: a new process has a new LocalBroadcastManager).
        WmsUtil.disconnect()
        LDChatConfig.setSdkOpened(false)
        DeviceConfig.setChatUILive(false)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        // ...and it is a new install: a new visitor, so the shared stand-in's chats of earlier tests are not this
        // one's, and no app settings yet, so the wait below is for this start's load.
        CommonPreferencesRepository.getInstance(application).putString(PreferenceKey.AnnonId, null, true)
        CommonPreferencesRepository.getInstance(application).putString(PreferenceKey.AppStatus, null, true)
        Robolectric.setupContentProvider(LDChatProvider::class.java, ZohoLDContract.AUTHORITY)
        val packageInfo = shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply { putString(DataModule.SERVER_URL_META_DATA, standIn.baseUrl()) }
        ZohoSalesIQ.init(application, "standin-app-key", "standin-access-key")
        waitFor { LiveChatUtil.getScreenName() != null }
    }

    /**
     * Waits until the chat screen is open as its visitor sees it: its ChatFragment has loaded the chat
     * and told the host that the chat UI is open. A tap before that would race the screen's own setup.
     */
    fun waitForChatScreen(activity: ChatActivity) = waitFor {
        activity.supportFragmentManager.findFragmentById(R.id.siq_articles_framelayout) is ChatFragment && DeviceConfig.getChatUILive()
    }

    /**
     * Runs the main looper, moving its clock on as time passes, until the condition holds, for at
     * most 40 seconds (the library's work also runs on IO threads).
     */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 40_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }
}

/** The app has several departments: the visitor picks one in the chat screen's dialog. */
fun chooseDepartment(position: Int) {
    LibraryHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
    val list = (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).findListView()!!
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
}

private fun ViewGroup.findListView(): ListView? {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ListView) return child
        if (child is ViewGroup) child.findListView()?.let { return it }
    }
    return null
}

/** An activity of the host app, with nothing of the library in it. */
class ExampleHostActivity : Activity()
