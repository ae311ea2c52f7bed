/*
 * Binds the views of the location message layout into one object of typed, non-null fields.
 * inflate builds the layout, and bind looks up five views by id in a fixed order, throwing on the
 * first one missing. Two fields are ConstraintLayouts with different sources:
 * siqChatCardTypeLocation is the root itself, cast, and siqWidgetLocationCardLayout is a child
 * found by id. getRoot returns the same root object as siqChatCardTypeLocation.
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
 * View binding for the siq_item_msg_widget_location layout.
 */
public final class SiqItemMsgWidgetLocationBinding implements ViewBinding {
  /**
   * Same object as siqChatCardTypeLocation; exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final LinearLayout siqChatCardButton;

  @NonNull
  public final ImageView siqChatCardButtonIcon;

  @NonNull
  public final TextView siqChatCardButtonText;

  @NonNull
  public final ImageView siqChatCardImage;

  /**
   * The root view cast, never a lookup, unlike siqWidgetLocationCardLayout.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeLocation;

  /**
   * A nested ConstraintLayout found by id below the root, so it is a different object from the
   * root.
   */
  @NonNull
  public final ConstraintLayout siqWidgetLocationCardLayout;

  /**
   * Private; bind is the only caller and passes only views it has already checked for null.
   */
  private SiqItemMsgWidgetLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull LinearLayout siqChatCardButton,
      @NonNull ImageView siqChatCardButtonIcon, @NonNull TextView siqChatCardButtonText,
      @NonNull ImageView siqChatCardImage, @NonNull ConstraintLayout siqChatCardTypeLocation,
      @NonNull ConstraintLayout siqWidgetLocationCardLayout) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardButton = siqChatCardButton;
    this.siqChatCardButtonIcon = siqChatCardButtonIcon;
    this.siqChatCardButtonText = siqChatCardButtonText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardTypeLocation = siqChatCardTypeLocation;
    this.siqWidgetLocationCardLayout = siqWidgetLocationCardLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root's layout_ attributes get no container to resolve against and the
   * view stays unattached.
   */
  @NonNull
  public static SiqItemMsgWidgetLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout's root, which bind
    // needs to cast to ConstraintLayout.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_location, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a ConstraintLayout root holding the five required child ids; the first missing id in the
   * order below is reported, and any other root type fails at the cast.
   */
  @NonNull
  public static SiqItemMsgWidgetLocationBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // Leaving this block early skips the return. For example, with siq_chat_card_button_icon
    // missing, id stays at that id and the message names it; the remaining ids are not checked.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_button;
      LinearLayout siqChatCardButton = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardButton == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_button_icon;
      ImageView siqChatCardButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardButtonIcon == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_button_text;
      TextView siqChatCardButtonText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardButtonText == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      // Does not update id, so a root of the wrong type throws ClassCastException rather than the
      // message below.
      ConstraintLayout siqChatCardTypeLocation = (ConstraintLayout) rootView;

      id = R.id.siq_widget_location_card_layout;
      ConstraintLayout siqWidgetLocationCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqWidgetLocationCardLayout == null) {
        break missingId;
      }

      // Every lookup above succeeded here, so no field of the new binding is null.
      return new SiqItemMsgWidgetLocationBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardButton, siqChatCardButtonIcon, siqChatCardButtonText, siqChatCardImage,
          siqChatCardTypeLocation, siqWidgetLocationCardLayout);
    }
    // Converts the int id to its package:id/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
