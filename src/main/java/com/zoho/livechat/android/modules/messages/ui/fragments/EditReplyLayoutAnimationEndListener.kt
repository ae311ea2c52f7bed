/*
 * Once a height animation on the edit or reply layout ends, puts the layout's height back to
 * wrap-content so it sizes to its content, then loads the message's image into the holder.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.Animator
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder

class EditReplyLayoutAnimationEndListener(private val layout: ConstraintLayout, private val firstVisibleItemPosition: Int, private val fragment: ChatFragment, private val message: Message, private val holder: ChatViewHolder) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        layout.layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        layout.requestLayout()

        ChatFragment.loadImageIfAvailable(message,holder)
        // The position is the one captured when the listener was built, so scrolling to the bottom
        // depends on where the list stood before the animation, not after it.
        if (firstVisibleItemPosition == 0) {
            fragment.scrollToBottom()
        }
    }

    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }

}
