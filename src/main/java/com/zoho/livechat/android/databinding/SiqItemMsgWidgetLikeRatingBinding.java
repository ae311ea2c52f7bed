/*
 * Binds the views of the like/dislike rating message layout into one object with a typed, non-null
 * field for each view. Either inflate overload builds the layout and passes its root to bind. bind
 * can also be called directly on a view inflated elsewhere. It looks up each required child by id
 * in a fixed order and stops at the first one absent, throwing with that id's resource name. The
 * root must be a ConstraintLayout and is stored twice: as the private root returned by getRoot and
 * as the public siqChatCardTypeRatingLike field.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * View binding for the siq_item_msg_widget_like_rating layout.
 */
public final class SiqItemMsgWidgetLikeRatingBinding implements ViewBinding {
  /**
   * Same object as siqChatCardTypeRatingLike; kept private and reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqChatCardDislikeIcon;

  @NonNull
  public final LinearLayout siqChatCardDislikeParent;

  @NonNull
  public final TextView siqChatCardDislikeText;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final ImageView siqChatCardLikeIcon;

  @NonNull
  public final LinearLayout siqChatCardLikeParent;

  @NonNull
  public final LinearLayout siqChatCardLikeRatingParent;

  @NonNull
  public final TextView siqChatCardLikeText;

  /**
   * The root view itself rather than a child found by id, so no lookup can fail for it.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeRatingLike;

  @NonNull
  public final TextView siqWidgetLikeTimeView;

  /**
   * Private, so instances come only from bind, which checks every child argument for null before
   * calling it; the fields are final and never change afterwards.
   */
  private SiqItemMsgWidgetLikeRatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardDislikeIcon,
      @NonNull LinearLayout siqChatCardDislikeParent, @NonNull TextView siqChatCardDislikeText,
      @NonNull ImageView siqChatCardImage, @NonNull ImageView siqChatCardLikeIcon,
      @NonNull LinearLayout siqChatCardLikeParent, @NonNull LinearLayout siqChatCardLikeRatingParent,
      @NonNull TextView siqChatCardLikeText, @NonNull ConstraintLayout siqChatCardTypeRatingLike,
      @NonNull TextView siqWidgetLikeTimeView) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardDislikeIcon = siqChatCardDislikeIcon;
    this.siqChatCardDislikeParent = siqChatCardDislikeParent;
    this.siqChatCardDislikeText = siqChatCardDislikeText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardLikeIcon = siqChatCardLikeIcon;
    this.siqChatCardLikeParent = siqChatCardLikeParent;
    this.siqChatCardLikeRatingParent = siqChatCardLikeRatingParent;
    this.siqChatCardLikeText = siqChatCardLikeText;
    this.siqChatCardTypeRatingLike = siqChatCardTypeRatingLike;
    this.siqWidgetLikeTimeView = siqWidgetLikeTimeView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's own layout_ attributes get no layout params and the view
   * is attached nowhere; the caller must add getRoot to a view tree itself.
   */
  @NonNull
  public static SiqItemMsgWidgetLikeRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetLikeRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so the view returned
    // here is the layout's own root and not the parent; a given parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_like_rating, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ConstraintLayout holding all ten required child ids; otherwise the
   * cast throws ClassCastException, or the first id missing in the order below is reported.
   */
  @NonNull
  public static SiqItemMsgWidgetLikeRatingBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the throw. So only
    // the first absent view is named: if connector_view is present but siq_chat_card_dislike_icon
    // is absent, id ends as R.id.siq_chat_card_dislike_icon and the later ids are never checked.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dislike_icon;
      ImageView siqChatCardDislikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDislikeIcon == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dislike_parent;
      LinearLayout siqChatCardDislikeParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDislikeParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_dislike_text;
      TextView siqChatCardDislikeText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDislikeText == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_like_icon;
      ImageView siqChatCardLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLikeIcon == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_like_parent;
      LinearLayout siqChatCardLikeParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLikeParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_like_rating_parent;
      LinearLayout siqChatCardLikeRatingParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLikeRatingParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_like_text;
      TextView siqChatCardLikeText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLikeText == null) {
        break missingId;
      }

      // The cast leaves id untouched, so a root of the wrong type fails with ClassCastException
      // rather than the missing-view message below.
      ConstraintLayout siqChatCardTypeRatingLike = (ConstraintLayout) rootView;

      id = R.id.siq_widget_like_timeView;
      TextView siqWidgetLikeTimeView = ViewBindings.findChildViewById(rootView, id);
      if (siqWidgetLikeTimeView == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the root is cast again for the private
      // root field.
      return new SiqItemMsgWidgetLikeRatingBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardDislikeIcon, siqChatCardDislikeParent, siqChatCardDislikeText,
          siqChatCardImage, siqChatCardLikeIcon, siqChatCardLikeParent, siqChatCardLikeRatingParent,
          siqChatCardLikeText, siqChatCardTypeRatingLike, siqWidgetLikeTimeView);
    }
    // Turns the numeric id into its full resource name, of the form package:id/entry, so the
    // message names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need not catch it; it means the inflated layout lacks a
    // view this class requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
