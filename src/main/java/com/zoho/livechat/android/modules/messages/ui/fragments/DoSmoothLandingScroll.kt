package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.salesiqembed.ktx.toIntOrZero

/**
 * Performs a smooth scroll animation from the current position to the target message.
 *
 * This function provides smooth, animated scrolling from any position in the chat to a specific target message.
 * It automatically handles visibility detection and provides appropriate callbacks.
 *
 * ## Scroll Behavior:
 * 1. **Immediate Smooth Scroll**: If target is already visible, performs direct smooth scroll
 * 2. **Complex Scrolling**: For off-screen targets, uses multi-phase approach:
 *    - Quick reverse scroll for momentum
 *    - Smooth scroll to target with animation
 *    - Callback invocation when target becomes visible
 *
 * ## Scroll Logic:
 * - If target is currently visible: Direct smooth scroll animation
 * - If target is not visible: Multi-phase scroll with reverse movement
 * - Automatic visibility detection for callback timing
 *
 * @param recyclerView The RecyclerView containing the messages
 * @param targetPosition The adapter position of the message to scroll to
 * @param isScrollTowardsUp Whether the scroll direction is upward
 * @param onMessageReached Optional callback invoked when target message becomes visible
 * @param offset Optional pixel offset for scroll calculations
 */
internal fun doSmoothLandingScroll(
    recyclerView: RecyclerView,
    targetPosition: Int,
    isScrollTowardsUp: Boolean,
    onMessageReached: (() -> Unit)? = null,
    offset: Int? = null
) {

    // Any other layout manager fails fast with IllegalStateException, since visibility checks
    // below rely on findFirst/LastVisibleItemPosition.
    val layoutManager = checkNotNull(recyclerView.layoutManager as? LinearLayoutManager) {
        "Need to be used with a LinearLayoutManager or subclass of it"
    }
    // A pixel distance: half the display height, e.g. 2000 px gives 1000,
    // and the pre-scroll uses half of that, 500 px.
    val scrollDistance = (DeviceConfig.fullDisplayHeight * 0.5).toIntOrZero()

    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
    // When nothing is laid out both finders return NO_POSITION (-1), so the range -1..-1 never
    // contains a valid adapter position.
    val isTargetPositionCurrentlyVisible = targetPosition in firstVisibleItemPosition..lastVisibleItemPosition
    if (isTargetPositionCurrentlyVisible) {
        // Target is visible, can directly do smoothScrollToPosition, need only callback to invoke after smoothScroll finished
        recyclerView.smoothScrollToPosition(targetPosition)
        // The listener only fires on scroll events; a target already fully in view is not moved,
        // so it is reached now.
        if (targetPosition in layoutManager.findFirstCompletelyVisibleItemPosition()..layoutManager.findLastCompletelyVisibleItemPosition()) {
            onMessageReached?.invoke()
        } else {
            invokeOnMessageReachedCallbackAfterMessageIsVisible(recyclerView, layoutManager, targetPosition, onMessageReached)
        }
    } else {
        // Target is not visible, so need to do some more stuff
        // including a short scroll in reverse direction for smooth animation effect
        recyclerView.scrollBy(0, if (isScrollTowardsUp) -scrollDistance / 2 else scrollDistance / 2)
        // Posting lets the instant scrollBy lay out before visibility is checked again.
        recyclerView.post {
            scrollToTargetAfterLayout(recyclerView, layoutManager, targetPosition, isScrollTowardsUp, scrollDistance, onMessageReached, offset)
        }
    }
}

/**
 * The listener removes itself on the first scroll frame where the target is inside the visible
 * range, so the callback runs at most once per attachment.
 */
private fun invokeOnMessageReachedCallbackAfterMessageIsVisible(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, targetPosition: Int, onMessageReached: (() -> Unit)?) {
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (targetPosition in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                recyclerView.removeOnScrollListener(this)
                onMessageReached?.invoke()
            }
        }
    })
}

/**
 * Moves opposite to the later smooth scroll, so the smooth scroll has the full scrollDistance to
 * animate across.
 */
private fun performReverseScroll(recyclerView: RecyclerView, shouldScrollReverse: Boolean, scrollDistance: Int) {
    // Use scrollBy for instant animation, and smoothScrollBy for using animation
    recyclerView.scrollBy(0, if (shouldScrollReverse) scrollDistance else -scrollDistance)
}

/**
 * Sign is the inverse of performReverseScroll, so the two calls cancel out in net distance.
 */
private fun performSmoothScroll(recyclerView: RecyclerView, shouldScrollReverse: Boolean, scrollDistance: Int) {
    // Use scrollBy for instant animation, and smoothScrollBy for using animation
    recyclerView.smoothScrollBy(0, if (shouldScrollReverse) -scrollDistance else scrollDistance)
}

/**
 * Called one frame after the initial pre-scroll; the target may have come into view as a result of
 * it.
 */
private fun scrollToTargetAfterLayout(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, targetPosition: Int, shouldScrollReverse: Boolean, scrollDistance: Int, onMessageReached: (() -> Unit)?, offset: Int?) {
    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
    val isTargetPositionCurrentlyVisible = targetPosition in firstVisibleItemPosition..lastVisibleItemPosition
    if (isTargetPositionCurrentlyVisible) {
        // Target is visible, can directly do smoothScroll, need only callback and post smoothScroll to render
        // this is required to trigger onMessageReached callback. Otherwise, just directly smoothScroll and return
        recyclerView.scrollBy(0, if (shouldScrollReverse) scrollDistance / 2 else -scrollDistance / 2)
        recyclerView.post {
            recyclerView.smoothScrollToPosition(targetPosition)
            invokeOnMessageReachedCallbackAfterMessageIsVisible(recyclerView, layoutManager, targetPosition, onMessageReached)
        }
    } else {
        // Target is not visible, so need to do some more stuff
        // including a short scroll in reverse direction for smooth animation effect
        layoutManager.scrollToPosition(targetPosition)
        recyclerView.post {
            scrollWithOffset(recyclerView, layoutManager, targetPosition, shouldScrollReverse, scrollDistance, onMessageReached, offset)
        }
    }
}

private fun scrollWithOffset(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, targetPosition: Int, shouldScrollReverse: Boolean, scrollDistance: Int, onMessageReached: (() -> Unit)?, offset: Int?) {
    // The offset is applied in the same direction as the later smooth scroll, shifting where the
    // landing ends.
    if (offset != null) {
        // Now, target is visible in recyclerView, so surrounding views is calculated
        // apply offset if it is available
        recyclerView.scrollBy(0, if (shouldScrollReverse) -offset else offset)
        // post to ensure recyclerView renders the current state changes
        recyclerView.post {
            reverseThenSmoothScroll(recyclerView, layoutManager, targetPosition, shouldScrollReverse, scrollDistance, onMessageReached)
        }
    } else {
        // Without an offset, the reverse and smooth phases run directly after the jump to the
        // target.
        performReverseScroll(recyclerView, shouldScrollReverse, scrollDistance)
        recyclerView.post {
            smoothScrollAndNotify(recyclerView, layoutManager, targetPosition, shouldScrollReverse, scrollDistance, onMessageReached)
        }
    }
}

private fun reverseThenSmoothScroll(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, targetPosition: Int, shouldScrollReverse: Boolean, scrollDistance: Int, onMessageReached: (() -> Unit)?) {
    performReverseScroll(recyclerView, shouldScrollReverse, scrollDistance)
    recyclerView.post {
        smoothScrollAndNotify(recyclerView, layoutManager, targetPosition, shouldScrollReverse, scrollDistance, onMessageReached)
    }
}

/**
 * The listener is registered right after starting the animation so the callback tracks the smooth
 * scroll's frames.
 */
private fun smoothScrollAndNotify(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, targetPosition: Int, shouldScrollReverse: Boolean, scrollDistance: Int, onMessageReached: (() -> Unit)?) {
    performSmoothScroll(recyclerView, shouldScrollReverse, scrollDistance)
    invokeOnMessageReachedCallbackAfterMessageIsVisible(recyclerView, layoutManager, targetPosition, onMessageReached)
}
