/*
 * Shows a chat's images in a full-screen, swipeable pager, with a toolbar that shares or saves the
 * image on screen. onViewCreated gets an activity-scoped ViewModel and posts the rest of the
 * setup. That setup reads the fragment arguments, asks the ViewModel to load messages for the
 * chat, and collects messagesFlow into the adapter, jumping to the page whose imageid matches the
 * opening message. Page selection keeps the current* fields and the toolbar text in step. A local
 * broadcast toggles the toolbar and system bars; it is registered in onResume and unregistered in
 * onPause. preventWindowLayoutChange carries state from the menu handler into the lifecycle
 * callbacks.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.image.MobilistenImageUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageViewerViewModel
import com.zoho.livechat.android.parser.SmileyParser
import com.zoho.livechat.android.ui.ImagePager
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.ImageAdapter
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ResourceUtil
import com.zoho.salesiqembed.ktx.changeStatusAndNavBarVisibility
import com.zoho.salesiqembed.ktx.extendContentBehindStatusAndNavigationBar
import com.zoho.salesiqembed.ktx.formattedTime
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.getResourceAttribute
import com.zoho.salesiqembed.ktx.setSubTitleWithTypeface

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * While shown, this fragment hides a hosting ChatActivity's toolbar, and onPause shows it again
 * unless a share or permission flow set preventWindowLayoutChange.
 */
class ImageViewerFragment : BaseFragment() {
    lateinit var imagePager: ImagePager
    lateinit var toolbar: Toolbar
    private var chatId = ""
    private var title:CharSequence = ""
    /**
     * Updated by onPageSelected; the menu handler uses it to get the extension and as the saved
     * file's name.
     */
    var currentFileName = ""
    var currentFileTime:Long = 0L
    /**
     * Set when the collector finds the opening message and on each page selection; the menu
     * handler reads the file from the flow instead.
     */
    var currentFile:File? = null
    var currentImageId = ""
    var currentFileMimeType = ""
    /**
     * Created once in onViewCreated, so onResume and onPause register and unregister the same
     * instance.
     */
    private var clickReceiver: BroadcastReceiver? = null

    lateinit var adapter:ImageAdapter

    lateinit var viewModel: ImageViewerViewModel

    /**
     * Runs at the end of onDestroyView; the default does nothing.
     */
    var onDestroyViewCallback:() -> Unit = {}

    /**
     * Set to true right before a share or a permission dialog that pauses the fragment, so onPause
     * leaves the chat toolbar hidden; onResume clears it.
     */
    private var preventWindowLayoutChange = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts. When
     * permission is granted it saves currentFile under currentFileName; when it is denied it shows
     * a toast.
     */
    private val permissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { permissionGranted ->
            if (permissionGranted) {
                MobilistenImageUtil.saveImage(
                    requireContext(),
                    null,
                    currentFileName,
                    currentFile
                )
            } else {
                MobilistenUtil.showToast(R.string.livechat_permission_storagedenied)
            }
        }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so any fragment of that activity asking for this class gets the
        // same instance and its messagesFlow.
        viewModel = ViewModelProvider(requireActivity())[ImageViewerViewModel::class.java]

        // On API 28 and above, lets the window draw into the display cutout so the pager fills the
        // screen; onDestroy resets this to the default.
        if (Build.VERSION.SDK_INT >= 28) {
            activity?.window?.attributes = activity?.window?.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        if (clickReceiver == null) {
            clickReceiver = clickEventReceiver()
        }
        imagePager = view.findViewById(R.id.siq_imagepager)
        imagePager.setBackgroundColor(Color.BLACK)
        if (activity != null && activity is ChatActivity) {
            (activity as ChatActivity).setToolBarVisibility(View.GONE)
        }

        toolbar = view.findViewById(R.id.siq_chatimagesview_toolbar)
        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
        // Keeps the toolbar below the status bar, since content is later drawn behind it; the
        // click receiver removes this margin below API 30.
        params.topMargin = DeviceConfig.getStatusBarHeight()

        toolbar.layoutParams = params

        // The rest of the setup runs after the toolbar is laid out, and the cutout mode is applied
        // again here.
        toolbar.post {
            if (Build.VERSION.SDK_INT >= 28) {
                activity?.window?.attributes = activity?.window?.attributes?.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }

            if(context != null) {
                toolbar.navigationIcon?.colorFilter = PorterDuffColorFilter(ResourceUtil.getColorAttribute(requireContext(), R.attr.siq_image_viewer_toolbar_icon_color),PorterDuff.Mode.SRC_ATOP)
            }
            toolbar.setNavigationOnClickListener { onBackPressed() }
            toolbar.inflateMenu(R.menu.siq_menu_chat_imagepreview)
            if (toolbar.overflowIcon != null) {
                val overflowIcon = toolbar.context.getResourceAttribute(R.attr.siq_image_viewer_toolbar_overflow_icon)
                ResourcesCompat.getDrawable(resources, overflowIcon, toolbar.context.theme)?.let { toolbar.overflowIcon = it
                }
                toolbar.overflowIcon?.colorFilter = PorterDuffColorFilter(toolbar.context.getColorAttribute(R.attr.siq_image_viewer_toolbar_overflow_icon_color), PorterDuff.Mode.SRC_ATOP)
            }

            // The file is taken from the flow at the pager's current index, not from currentFile.
            // Returning false reports the click as not consumed.
            toolbar.setOnMenuItemClickListener { item: MenuItem ->
                val file = viewModel.messagesFlow.value[imagePager.currentItem].file
                // Keeps the dot with the extension, so "photo.v2.png" becomes ".png"; a name with
                // no dot is passed unchanged.
                var extension: String = currentFileName
                if (extension.contains(".")) {
                    val dotIndex = extension.lastIndexOf(".")
                    extension = extension.substring(dotIndex)
                }
                if (item.itemId == R.id.share_image) {
                    MobilistenImageUtil.shareImage(
                        requireContext(),
                        extension,
                        null,
                        file
                    )
                    preventWindowLayoutChange = true
                } else if (item.itemId == R.id.download_image) {
                    // There are three API bands. Up to 22, the image is saved only if the
                    // permission is already held, with no prompt. From 29, it is saved without a
                    // check. From 23 to 28, the app asks for permission at runtime when it is
                    // missing, and the launcher's callback does the save.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            MobilistenImageUtil.saveImage(
                                requireContext(),
                                null,
                                currentFileName,
                                file
                            )
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MobilistenImageUtil.saveImage(
                            requireContext(),
                            null,
                            currentFileName,
                            file
                        )
                    } else {
                        if (ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            preventWindowLayoutChange = true
                            permissionRequest.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            MobilistenImageUtil.saveImage(
                                requireContext(),
                                null,
                                currentFileName,
                                file
                            )
                        }
                    }
                }
                false
            }
            // The arguments are read inside the posted block. Missing keys fall back to "" or 0.
            if (arguments != null) {
                chatId = arguments?.getString("chat_id") ?: ""
                currentImageId = arguments?.getString("message_id") ?: ""
                title = SmileyParser.getInstance()
                    .addSmileySpans(arguments?.getString("display_name"))
                currentFileName = arguments?.getString("file_name") ?: ""
                currentFileTime = arguments?.getLong("time") ?: 0L
                // lastIndexOf gives -1 for a name with no dot, so substring(0) keeps the whole
                // name. "scan.jpg" gives "jpg", and an unknown type gives "".
                currentFileMimeType = (MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    currentFileName.substring(currentFileName.lastIndexOf(".") + 1)
                ) ?: "")
            }

            viewModel.loadMessages(chatId)

            adapter = ImageAdapter(requireActivity(), emptyList())
            imagePager.adapter = adapter

            // collectLatest cancels the previous block when a new list arrives. Each list replaces
            // the adapter's content and jumps, without animation, to the first item whose imageid
            // equals currentImageId. Because onPageSelected keeps that id current, a reloaded list
            // keeps the user on the same image.
            lifecycleScope.launch {
                viewModel.messagesFlow.collectLatest {
                    adapter.changeList(it)
                    adapter.notifyDataSetChanged()
                    for (i in it.indices) {
                        if (it[i].imageid == currentImageId) {
                            currentFile = it[i].file
                            imagePager.setCurrentItem(i, false)
                            break
                        }
                    }
                }
            }
            toolbar.title = title
            // The subtitle is the day label from getDateDifference, a comma, then formattedTime of
            // the same timestamp.
            toolbar.setSubTitleWithTypeface(getDateDifference(currentFileTime) + ", " + currentFileTime.formattedTime())
            imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(pos: Int) {
                    // A position past the current list leaves the fields and the toolbar as they
                    // were.
                    if (viewModel.messagesFlow.value.size > pos) {
                        currentImageId = viewModel.messagesFlow.value[pos].imageid
                        currentFileName = viewModel.messagesFlow.value[pos].fname ?: ""
                        currentFileTime = viewModel.messagesFlow.value[pos].time
                        currentFileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(currentFileName.substring(currentFileName.lastIndexOf(".") + 1)) ?: ""
                        currentFile = viewModel.messagesFlow.value[pos].file
                        // Here the title is the message's name; the first title instead comes from
                        // display_name with smiley spans.
                        toolbar.title = viewModel.messagesFlow.value[pos].name
                        toolbar.setSubTitleWithTypeface(getDateDifference(currentFileTime) + ", " + currentFileTime.formattedTime())
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    /**
     * Called from onResume and from the receiver whenever the bars are shown again.
     */
    private fun makeStatusAndNavigationBarTransparent() {
        activity?.window?.statusBarColor = ResourcesCompat.getColor(resources, R.color.gradienteffect, context?.theme)
        activity?.window?.navigationBarColor = Color.TRANSPARENT
    }

    override fun onBackPressed(): Boolean {
        // Pops the top back stack entry at once; returns false when there is no activity or
        // nothing to pop.
        return activity?.supportFragmentManager?.popBackStackImmediate() ?: false
    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            // Posted so the window changes and the receiver registration run after pending layout
            // work.
            toolbar.post(Runnable {
                activity?.extendContentBehindStatusAndNavigationBar(true)
                makeStatusAndNavigationBarTransparent()
                (activity as? ChatActivity)?.setToolBarVisibility(View.GONE)
                if (!preventWindowLayoutChange) {
                    val localBroadcastManager = LocalBroadcastManager.getInstance(
                        requireActivity()
                    )
                    localBroadcastManager.registerReceiver(
                        clickReceiver!!,
                        IntentFilter("201")
                    )
                }
            })
        }
        // Reset so the next ordinary pause shows the chat toolbar again.
        preventWindowLayoutChange = false
    }

    override fun onPause() {
        super.onPause()
        if (activity != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(
                requireActivity()
            )
            // Pairs with the registration in onResume and uses the instance created in
            // onViewCreated.
            localBroadcastManager.unregisterReceiver(clickReceiver!!)
            if (!preventWindowLayoutChange) {
                (activity as? ChatActivity)?.setToolBarVisibility(View.VISIBLE)
            }
        }
    }

    override fun onNetworkChange(isinternetconnected: Boolean) {
        
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun clickEventReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast flips between two states: hide the toolbar and system bars, or
                // show them and reapply the bar colors.
                toolbar.visibility = if(toolbar.visibility == View.VISIBLE) {
                    activity?.changeStatusAndNavBarVisibility(false)
                    View.INVISIBLE
                }else {
                    activity?.changeStatusAndNavBarVisibility(true)
                    makeStatusAndNavigationBarTransparent()
                    View.VISIBLE
                }

                // Below API 30 the status-bar margin from onViewCreated is dropped, so the toolbar
                // sits at the top edge; on 30 and above the margin stays.
                if(Build.VERSION.SDK_INT < 30) {
                    if (((toolbar.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) != 0) {
                        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
                        params.topMargin = 0
                        toolbar.layoutParams = params
                    }
                }
            }
        }
    }

    /**
     * Labels the day of a message. At 10:00 today, a message at 09:00 today is after today's
     * midnight and gives the today string. One at 23:00 yesterday is after yesterday's midnight
     * and gives the yesterday string. Anything older goes to getFormattedDate. A time exactly at
     * midnight falls to the older label, because the comparisons are strict.
     */
    fun getDateDifference(messageTime: Long): String {
        var datetext = ""
        val daycal = clearTimes(Calendar.getInstance())
        val yestcal = Calendar.getInstance()
        // Calendar arithmetic rolls across month and year boundaries, so yesterday is correct on
        // the first day of a month.
        yestcal.add(Calendar.DAY_OF_YEAR, -1)
        clearTimes(yestcal)
        if (messageTime > daycal.timeInMillis) {
            datetext = resources.getString(R.string.livechat_day_today)
        } else if (messageTime > yestcal.timeInMillis) {
            datetext = resources.getString(R.string.livechat_day_yesterday)
        } else {
            datetext = getFormattedDate(messageTime)
        }
        return datetext
    }

    private fun getFormattedDate(datetime: Long): String {
        val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
        // The formatted string is thrown away: format sets the formatter's internal calendar to
        // the given time, and the next line reads the year from that calendar.
        yearFormat.format(System.currentTimeMillis())
        val currentYear = yearFormat.calendar[Calendar.YEAR]
        yearFormat.format(datetime)
        val dateYear = yearFormat.calendar[Calendar.YEAR]
        // A date in the current year shows the abbreviated month and day; a date in another year
        // also gets a two-digit year.
        val dateFormat: SimpleDateFormat = if (currentYear == dateYear) {
            SimpleDateFormat("MMM dd", Locale.getDefault())
        } else {
            SimpleDateFormat("MMM dd, yy", Locale.getDefault())
        }
        return dateFormat.format(datetime)
    }

    /**
     * Changes the passed Calendar in place to local midnight of its day and returns the same
     * object.
     */
    private fun clearTimes(cal: Calendar): Calendar {
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the cutout mode set in onViewCreated.
        if (Build.VERSION.SDK_INT >= 28) {
            activity?.window?.attributes = activity?.window?.attributes?.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Shows the system bars again, stops drawing content behind them, and restores the theme's
        // colorPrimaryDark and a black navigation bar before the callback runs.
        activity?.changeStatusAndNavBarVisibility(true)
        activity?.extendContentBehindStatusAndNavigationBar(false)
        activity?.window?.statusBarColor = ResourceUtil.getColorAttribute(requireContext(), R.attr.colorPrimaryDark)
        activity?.window?.navigationBarColor = Color.BLACK

        onDestroyViewCallback()
    }
}
