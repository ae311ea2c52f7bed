/*
 * Gives typed, null-checked access to the views of the siq_fragment_chat layout, whose root must
 * be a ConstraintLayout. Callers either inflate the layout through one of the two inflate
 * overloads or pass an already inflated root to bind. Both paths end in bind, which looks up each
 * required child id in a fixed order and stops at the first one that is absent. Only when every
 * lookup succeeds does bind call the private constructor, so a returned binding never holds a null
 * view. A missing id surfaces as a NullPointerException naming that id's resource, and a view of
 * the wrong class as a ClassCastException.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

/**
 * Implements ViewBinding so code written against that interface can reach the root through
 * getRoot. Every field is final and set once in the constructor, so a binding stays tied to the
 * single view tree it was built from, and each call to inflate or bind yields a new instance.
 */
public final class SiqFragmentChatBinding implements ViewBinding {
   /**
    * Root of the bound tree, returned by getRoot. It is the same object as chatParentLayout, since
    * bind derives both from the one view it is given.
    */
   @NonNull
   private final ConstraintLayout rootView;

   /**
    * Holds the root itself rather than a separate child. bind casts the root to ConstraintLayout
    * and stores it here without any id lookup.
    */
   @NonNull
   public final ConstraintLayout chatParentLayout;

   @NonNull
   public final FloatingActionButton fabScrollToEnd;

   @NonNull
   public final AppCompatImageView imageReply;

   /**
    * Declared as plain View, so only View methods are reachable without a cast. bind checks only
    * that some view with this id exists, whatever its subclass.
    */
   @NonNull
   public final View reopenLayoutDivider;

   @NonNull
   public final ImageView siqActionButton;

   @NonNull
   public final RelativeLayout siqActionLayout;

   @NonNull
   public final TextView siqAdvertiseBadgeContent;

   @NonNull
   public final ImageView siqAdvertiseBadgeImage;

   @NonNull
   public final LinearLayout siqAdvertiseBadgeLayout;

   @NonNull
   public final LinearLayout siqAdvertiseBadgeParent;

   @NonNull
   public final FrameLayout siqAudioInput;

   @NonNull
   public final LinearLayout siqBottomLayout;

   @NonNull
   public final View siqBottomLayoutSeparator;

   /**
    * Typed as RecyclerView, so callers can set an adapter or layout manager on it directly without
    * casting.
    */
   @NonNull
   public final RecyclerView siqChatmessagesrecylerview;

   @NonNull
   public final ConstraintLayout siqConnectedToBanner;

   /**
    * Typed with the module's own MobilistenTextView class, so the layout must declare that class
    * or a subclass of it under this id, or bind fails with a ClassCastException.
    */
   @NonNull
   public final MobilistenTextView siqConnectedToBannerText;

   @NonNull
   public final RelativeLayout siqInfoviewParent;

   @NonNull
   public final ProgressBar siqMessagesProgress;

   @NonNull
   public final AppCompatEditText siqMsgInput;

   @NonNull
   public final LinearLayout siqNoInternetLayout;

   @NonNull
   public final ProgressBar siqNoInternetProgressBar;

   @NonNull
   public final TextView siqOfflineMessage;

   @NonNull
   public final LinearLayout siqQueueLayout;

   @NonNull
   public final ConstraintLayout siqQueueParent;

   @NonNull
   public final TextView siqQueuePosition;

   @NonNull
   public final LinearLayout siqQueuePositionLayout;

   @NonNull
   public final ConstraintLayout siqQueuePositionParent;

   @NonNull
   public final TextView siqQueuePositionSubtitle;

   @NonNull
   public final TextView siqQueueSubtitle;

   @NonNull
   public final TextView siqQueueTitle;

   @NonNull
   public final RelativeLayout siqRecordAudioAnimView;

   @NonNull
   public final ImageView siqRecordButton;

   @NonNull
   public final RelativeLayout siqRecordButtonLayout;

   @NonNull
   public final ImageView siqRecordCancelSwipeIcon;

   @NonNull
   public final TextView siqRecordCancelText;

   @NonNull
   public final RelativeLayout siqRecordTimeLayout;

   @NonNull
   public final View siqRecordingIcon;

   @NonNull
   public final TextView siqRecordingTime;

   @NonNull
   public final TextView siqReopenButtonText;

   /**
    * A ConstraintLayout Group is a helper view. Setting its visibility applies that visibility to
    * every view it references in the layout, so one call here can show or hide several widgets at
    * once.
    */
   @NonNull
   public final Group siqReopenGroup;

   @NonNull
   public final ImageView siqSendButton;

   @NonNull
   public final RelativeLayout siqSendLayout;

   @NonNull
   public final LinearLayout siqSlidecancelView;

   @NonNull
   public final RelativeLayout siqTextFileInput;

   @NonNull
   public final LinearLayout siqTimerLayout;

   @NonNull
   public final TextView siqTimerclocktext;

   @NonNull
   public final TextView siqTransferContent;

   @NonNull
   public final LinearLayout siqTransferOperatorLayout;

   @NonNull
   public final LinearLayout siqTransferYes;

   @NonNull
   public final LinearLayout siqTransferYesParent;

   @NonNull
   public final TextView siqTransferYesText;

   /**
    * Private so that only bind can create a binding, which guarantees every argument has already
    * passed its null check. Adding a view means changing the field list, this signature, the
    * assignments and the call in bind together, and keeping them in the same order.
    */
   private SiqFragmentChatBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout chatParentLayout,
      @NonNull FloatingActionButton fabScrollToEnd,
      @NonNull AppCompatImageView imageReply,
      @NonNull View reopenLayoutDivider,
      @NonNull ImageView siqActionButton,
      @NonNull RelativeLayout siqActionLayout,
      @NonNull TextView siqAdvertiseBadgeContent,
      @NonNull ImageView siqAdvertiseBadgeImage,
      @NonNull LinearLayout siqAdvertiseBadgeLayout,
      @NonNull LinearLayout siqAdvertiseBadgeParent,
      @NonNull FrameLayout siqAudioInput,
      @NonNull LinearLayout siqBottomLayout,
      @NonNull View siqBottomLayoutSeparator,
      @NonNull RecyclerView siqChatmessagesrecylerview,
      @NonNull ConstraintLayout siqConnectedToBanner,
      @NonNull MobilistenTextView siqConnectedToBannerText,
      @NonNull RelativeLayout siqInfoviewParent,
      @NonNull ProgressBar siqMessagesProgress,
      @NonNull AppCompatEditText siqMsgInput,
      @NonNull LinearLayout siqNoInternetLayout,
      @NonNull ProgressBar siqNoInternetProgressBar,
      @NonNull TextView siqOfflineMessage,
      @NonNull LinearLayout siqQueueLayout,
      @NonNull ConstraintLayout siqQueueParent,
      @NonNull TextView siqQueuePosition,
      @NonNull LinearLayout siqQueuePositionLayout,
      @NonNull ConstraintLayout siqQueuePositionParent,
      @NonNull TextView siqQueuePositionSubtitle,
      @NonNull TextView siqQueueSubtitle,
      @NonNull TextView siqQueueTitle,
      @NonNull RelativeLayout siqRecordAudioAnimView,
      @NonNull ImageView siqRecordButton,
      @NonNull RelativeLayout siqRecordButtonLayout,
      @NonNull ImageView siqRecordCancelSwipeIcon,
      @NonNull TextView siqRecordCancelText,
      @NonNull RelativeLayout siqRecordTimeLayout,
      @NonNull View siqRecordingIcon,
      @NonNull TextView siqRecordingTime,
      @NonNull TextView siqReopenButtonText,
      @NonNull Group siqReopenGroup,
      @NonNull ImageView siqSendButton,
      @NonNull RelativeLayout siqSendLayout,
      @NonNull LinearLayout siqSlidecancelView,
      @NonNull RelativeLayout siqTextFileInput,
      @NonNull LinearLayout siqTimerLayout,
      @NonNull TextView siqTimerclocktext,
      @NonNull TextView siqTransferContent,
      @NonNull LinearLayout siqTransferOperatorLayout,
      @NonNull LinearLayout siqTransferYes,
      @NonNull LinearLayout siqTransferYesParent,
      @NonNull TextView siqTransferYesText
  ) {
    // Plain reference assignment. Each field points at the live view in the inflated tree, so
    // changes made through a field show up in that tree.
    this.rootView = rootView;
    this.chatParentLayout = chatParentLayout;
    this.fabScrollToEnd = fabScrollToEnd;
    this.imageReply = imageReply;
    this.reopenLayoutDivider = reopenLayoutDivider;
    this.siqActionButton = siqActionButton;
    this.siqActionLayout = siqActionLayout;
    this.siqAdvertiseBadgeContent = siqAdvertiseBadgeContent;
    this.siqAdvertiseBadgeImage = siqAdvertiseBadgeImage;
    this.siqAdvertiseBadgeLayout = siqAdvertiseBadgeLayout;
    this.siqAdvertiseBadgeParent = siqAdvertiseBadgeParent;
    this.siqAudioInput = siqAudioInput;
    this.siqBottomLayout = siqBottomLayout;
    this.siqBottomLayoutSeparator = siqBottomLayoutSeparator;
    this.siqChatmessagesrecylerview = siqChatmessagesrecylerview;
    this.siqConnectedToBanner = siqConnectedToBanner;
    this.siqConnectedToBannerText = siqConnectedToBannerText;
    this.siqInfoviewParent = siqInfoviewParent;
    this.siqMessagesProgress = siqMessagesProgress;
    this.siqMsgInput = siqMsgInput;
    this.siqNoInternetLayout = siqNoInternetLayout;
    this.siqNoInternetProgressBar = siqNoInternetProgressBar;
    this.siqOfflineMessage = siqOfflineMessage;
    this.siqQueueLayout = siqQueueLayout;
    this.siqQueueParent = siqQueueParent;
    this.siqQueuePosition = siqQueuePosition;
    this.siqQueuePositionLayout = siqQueuePositionLayout;
    this.siqQueuePositionParent = siqQueuePositionParent;
    this.siqQueuePositionSubtitle = siqQueuePositionSubtitle;
    this.siqQueueSubtitle = siqQueueSubtitle;
    this.siqQueueTitle = siqQueueTitle;
    this.siqRecordAudioAnimView = siqRecordAudioAnimView;
    this.siqRecordButton = siqRecordButton;
    this.siqRecordButtonLayout = siqRecordButtonLayout;
    this.siqRecordCancelSwipeIcon = siqRecordCancelSwipeIcon;
    this.siqRecordCancelText = siqRecordCancelText;
    this.siqRecordTimeLayout = siqRecordTimeLayout;
    this.siqRecordingIcon = siqRecordingIcon;
    this.siqRecordingTime = siqRecordingTime;
    this.siqReopenButtonText = siqReopenButtonText;
    this.siqReopenGroup = siqReopenGroup;
    this.siqSendButton = siqSendButton;
    this.siqSendLayout = siqSendLayout;
    this.siqSlidecancelView = siqSlidecancelView;
    this.siqTextFileInput = siqTextFileInput;
    this.siqTimerLayout = siqTimerLayout;
    this.siqTimerclocktext = siqTimerclocktext;
    this.siqTransferContent = siqTransferContent;
    this.siqTransferOperatorLayout = siqTransferOperatorLayout;
    this.siqTransferYes = siqTransferYes;
    this.siqTransferYesParent = siqTransferYesParent;
    this.siqTransferYesText = siqTransferYesText;
  }

  /**
   * Returns the root stored at construction. The return type is narrowed to ConstraintLayout from
   * the View that ViewBinding declares, so callers get the concrete type without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout parameters from the XML are not resolved
   * against any container. The caller must add the returned root to a hierarchy itself.
   */
  @NonNull
  public static SiqFragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Variant used when a container is known. If attachToParent is true, parent must be non-null,
   * because otherwise the addView call below throws a NullPointerException.
   */
  @NonNull
  public static SiqFragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout parameters for that container.
    // Passing false keeps the inflater from attaching, so root is the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.siq_fragment_chat, parent, false);
    // Attaching here, after inflation, keeps root pointing at the layout root that bind expects.
    // If the inflater had attached the view, its return value would have been the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView. If a required view is missing, the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any root inflated elsewhere, so it can wrap a view tree that already exists. The root
   * must itself be a ConstraintLayout and must contain every id looked up below, or the call
   * throws instead of returning.
   */
  @NonNull
  public static SiqFragmentChatBinding bind(@NonNull View rootView) {
    // The first view not found breaks out with its id, which is reported below.
    int id;
    // The labeled block lets each failed lookup jump straight past the constructor call to the
    // error at the end, with id still holding the resource that failed. On success, only the
    // return statement leaves the block.
    missingId: {
      // The root is cast first and reused as chatParentLayout. A root of any other class throws
      // ClassCastException here, before any child is searched.
      ConstraintLayout chatParentLayout = (ConstraintLayout) rootView;

      // id is reassigned before each lookup, so at a break it names the view that just went
      // missing rather than one already found.
      id = R.id.fab_scroll_to_end;
      // ViewBindings.findChildViewById searches below the root for the id and returns null when
      // nothing matches. The generic result is cast to the declared type on assignment, so a view
      // of another class under this id throws ClassCastException rather than breaking out.
      FloatingActionButton fabScrollToEnd = ViewBindings.findChildViewById(rootView, id);
      // A null result ends the search. Later ids are never checked, so when several views are
      // missing, only the first one in this order is reported.
      if (fabScrollToEnd == null) {
        break missingId;
      }

      id = R.id.image_reply;
      AppCompatImageView imageReply = ViewBindings.findChildViewById(rootView, id);
      if (imageReply == null) {
        break missingId;
      }

      id = R.id.reopen_layout_divider;
      View reopenLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (reopenLayoutDivider == null) {
        break missingId;
      }

      id = R.id.siq_action_button;
      ImageView siqActionButton = ViewBindings.findChildViewById(rootView, id);
      if (siqActionButton == null) {
        break missingId;
      }

      id = R.id.siq_action_layout;
      RelativeLayout siqActionLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqActionLayout == null) {
        break missingId;
      }

      id = R.id.siq_advertise_badge_content;
      TextView siqAdvertiseBadgeContent = ViewBindings.findChildViewById(rootView, id);
      if (siqAdvertiseBadgeContent == null) {
        break missingId;
      }

      id = R.id.siq_advertise_badge_image;
      ImageView siqAdvertiseBadgeImage = ViewBindings.findChildViewById(rootView, id);
      if (siqAdvertiseBadgeImage == null) {
        break missingId;
      }

      id = R.id.siq_advertise_badge_layout;
      LinearLayout siqAdvertiseBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqAdvertiseBadgeLayout == null) {
        break missingId;
      }

      id = R.id.siq_advertise_badge_parent;
      LinearLayout siqAdvertiseBadgeParent = ViewBindings.findChildViewById(rootView, id);
      if (siqAdvertiseBadgeParent == null) {
        break missingId;
      }

      id = R.id.siq_audio_input;
      FrameLayout siqAudioInput = ViewBindings.findChildViewById(rootView, id);
      if (siqAudioInput == null) {
        break missingId;
      }

      id = R.id.siq_bottom_layout;
      LinearLayout siqBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqBottomLayout == null) {
        break missingId;
      }

      id = R.id.siq_bottom_layout_separator;
      View siqBottomLayoutSeparator = ViewBindings.findChildViewById(rootView, id);
      if (siqBottomLayoutSeparator == null) {
        break missingId;
      }

      // The field name matches the id siq_chatmessagesrecylerview letter for letter, so searches
      // for either must use that exact spelling.
      id = R.id.siq_chatmessagesrecylerview;
      RecyclerView siqChatmessagesrecylerview = ViewBindings.findChildViewById(rootView, id);
      if (siqChatmessagesrecylerview == null) {
        break missingId;
      }

      id = R.id.siq_connected_to_banner;
      ConstraintLayout siqConnectedToBanner = ViewBindings.findChildViewById(rootView, id);
      if (siqConnectedToBanner == null) {
        break missingId;
      }

      id = R.id.siq_connected_to_banner_text;
      MobilistenTextView siqConnectedToBannerText = ViewBindings.findChildViewById(rootView, id);
      if (siqConnectedToBannerText == null) {
        break missingId;
      }

      id = R.id.siq_infoview_parent;
      RelativeLayout siqInfoviewParent = ViewBindings.findChildViewById(rootView, id);
      if (siqInfoviewParent == null) {
        break missingId;
      }

      id = R.id.siq_messages_progress;
      ProgressBar siqMessagesProgress = ViewBindings.findChildViewById(rootView, id);
      if (siqMessagesProgress == null) {
        break missingId;
      }

      id = R.id.siq_msg_input;
      AppCompatEditText siqMsgInput = ViewBindings.findChildViewById(rootView, id);
      if (siqMsgInput == null) {
        break missingId;
      }

      // R.id names keep the exact spelling from the layout, including the camel-case part of
      // siq_noInternet_layout, so every reference must match it.
      id = R.id.siq_noInternet_layout;
      LinearLayout siqNoInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqNoInternetLayout == null) {
        break missingId;
      }

      id = R.id.siq_noInternet_progressBar;
      ProgressBar siqNoInternetProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (siqNoInternetProgressBar == null) {
        break missingId;
      }

      id = R.id.siq_offline_message;
      TextView siqOfflineMessage = ViewBindings.findChildViewById(rootView, id);
      if (siqOfflineMessage == null) {
        break missingId;
      }

      id = R.id.siq_queue_layout;
      LinearLayout siqQueueLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqQueueLayout == null) {
        break missingId;
      }

      id = R.id.siq_queue_parent;
      ConstraintLayout siqQueueParent = ViewBindings.findChildViewById(rootView, id);
      if (siqQueueParent == null) {
        break missingId;
      }

      id = R.id.siq_queue_position;
      TextView siqQueuePosition = ViewBindings.findChildViewById(rootView, id);
      if (siqQueuePosition == null) {
        break missingId;
      }

      id = R.id.siq_queue_position_layout;
      LinearLayout siqQueuePositionLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqQueuePositionLayout == null) {
        break missingId;
      }

      id = R.id.siq_queue_position_parent;
      ConstraintLayout siqQueuePositionParent = ViewBindings.findChildViewById(rootView, id);
      if (siqQueuePositionParent == null) {
        break missingId;
      }

      id = R.id.siq_queue_position_subtitle;
      TextView siqQueuePositionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (siqQueuePositionSubtitle == null) {
        break missingId;
      }

      id = R.id.siq_queue_subtitle;
      TextView siqQueueSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (siqQueueSubtitle == null) {
        break missingId;
      }

      id = R.id.siq_queue_title;
      TextView siqQueueTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqQueueTitle == null) {
        break missingId;
      }

      id = R.id.siq_record_audio_anim_view;
      RelativeLayout siqRecordAudioAnimView = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordAudioAnimView == null) {
        break missingId;
      }

      id = R.id.siq_record_button;
      ImageView siqRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordButton == null) {
        break missingId;
      }

      id = R.id.siq_record_button_layout;
      RelativeLayout siqRecordButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordButtonLayout == null) {
        break missingId;
      }

      id = R.id.siq_record_cancel_swipe_icon;
      ImageView siqRecordCancelSwipeIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordCancelSwipeIcon == null) {
        break missingId;
      }

      id = R.id.siq_record_cancel_text;
      TextView siqRecordCancelText = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordCancelText == null) {
        break missingId;
      }

      id = R.id.siq_record_time_layout;
      RelativeLayout siqRecordTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordTimeLayout == null) {
        break missingId;
      }

      id = R.id.siq_recording_icon;
      View siqRecordingIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordingIcon == null) {
        break missingId;
      }

      id = R.id.siq_recording_time;
      TextView siqRecordingTime = ViewBindings.findChildViewById(rootView, id);
      if (siqRecordingTime == null) {
        break missingId;
      }

      id = R.id.siq_reopen_button_text;
      TextView siqReopenButtonText = ViewBindings.findChildViewById(rootView, id);
      if (siqReopenButtonText == null) {
        break missingId;
      }

      // A Group is itself a view in the tree, so it is found and null-checked like any other child
      // even though it draws nothing of its own.
      id = R.id.siq_reopen_group;
      Group siqReopenGroup = ViewBindings.findChildViewById(rootView, id);
      if (siqReopenGroup == null) {
        break missingId;
      }

      id = R.id.siq_send_button;
      ImageView siqSendButton = ViewBindings.findChildViewById(rootView, id);
      if (siqSendButton == null) {
        break missingId;
      }

      id = R.id.siq_send_layout;
      RelativeLayout siqSendLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqSendLayout == null) {
        break missingId;
      }

      id = R.id.siq_slidecancel_view;
      LinearLayout siqSlidecancelView = ViewBindings.findChildViewById(rootView, id);
      if (siqSlidecancelView == null) {
        break missingId;
      }

      id = R.id.siq_text_file_input;
      RelativeLayout siqTextFileInput = ViewBindings.findChildViewById(rootView, id);
      if (siqTextFileInput == null) {
        break missingId;
      }

      id = R.id.siq_timer_layout;
      LinearLayout siqTimerLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqTimerLayout == null) {
        break missingId;
      }

      id = R.id.siq_timerclocktext;
      TextView siqTimerclocktext = ViewBindings.findChildViewById(rootView, id);
      if (siqTimerclocktext == null) {
        break missingId;
      }

      id = R.id.siq_transfer_content;
      TextView siqTransferContent = ViewBindings.findChildViewById(rootView, id);
      if (siqTransferContent == null) {
        break missingId;
      }

      id = R.id.siq_transfer_operator_layout;
      LinearLayout siqTransferOperatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqTransferOperatorLayout == null) {
        break missingId;
      }

      id = R.id.siq_transfer_yes;
      LinearLayout siqTransferYes = ViewBindings.findChildViewById(rootView, id);
      if (siqTransferYes == null) {
        break missingId;
      }

      id = R.id.siq_transfer_yes_parent;
      LinearLayout siqTransferYesParent = ViewBindings.findChildViewById(rootView, id);
      if (siqTransferYesParent == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every required id was found and each view had
      // the expected class.
      id = R.id.siq_transfer_yes_text;
      TextView siqTransferYesText = ViewBindings.findChildViewById(rootView, id);
      if (siqTransferYesText == null) {
        break missingId;
      }

      // Passes the root twice: once as the binding's root and once as chatParentLayout, the
      // variable cast at the start of the block. The argument order must match the constructor
      // exactly, because many parameters share a type and a swapped pair would still compile while
      // binding the wrong views.
      return new SiqFragmentChatBinding((ConstraintLayout) rootView, chatParentLayout,
          fabScrollToEnd, imageReply, reopenLayoutDivider, siqActionButton, siqActionLayout,
          siqAdvertiseBadgeContent, siqAdvertiseBadgeImage, siqAdvertiseBadgeLayout,
          siqAdvertiseBadgeParent, siqAudioInput, siqBottomLayout, siqBottomLayoutSeparator,
          siqChatmessagesrecylerview, siqConnectedToBanner, siqConnectedToBannerText,
          siqInfoviewParent, siqMessagesProgress, siqMsgInput, siqNoInternetLayout,
          siqNoInternetProgressBar, siqOfflineMessage, siqQueueLayout, siqQueueParent,
          siqQueuePosition, siqQueuePositionLayout, siqQueuePositionParent, siqQueuePositionSubtitle,
          siqQueueSubtitle, siqQueueTitle, siqRecordAudioAnimView, siqRecordButton,
          siqRecordButtonLayout, siqRecordCancelSwipeIcon, siqRecordCancelText, siqRecordTimeLayout,
          siqRecordingIcon, siqRecordingTime, siqReopenButtonText, siqReopenGroup, siqSendButton,
          siqSendLayout, siqSlidecancelView, siqTextFileInput, siqTimerLayout, siqTimerclocktext,
          siqTransferContent, siqTransferOperatorLayout, siqTransferYes, siqTransferYesParent,
          siqTransferYesText);
    }
    // Reached only through a break, with id set to the failed lookup. getResourceName turns the
    // integer into its full package:type/entry name, so a missing siq_msg_input is reported by
    // that name rather than by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns a partly filled binding. The first absent view ends the call with this
    // exception, whose message is the fixed prefix followed by the resolved resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
