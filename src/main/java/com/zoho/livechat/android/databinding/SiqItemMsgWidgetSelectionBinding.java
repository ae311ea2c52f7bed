/*
 * Binds the views of the selection message layout into one object of typed, non-null fields,
 * including a FlexboxLayout of options and a time text view. inflate builds the layout and hands
 * its root to bind. bind finds six children by id in a fixed order and throws with the resource
 * name of the first one missing. It also casts the root to ConstraintLayout, stored both privately
 * for getRoot and as siqChatCardTypeSelection.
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

import com.google.android.flexbox.FlexboxLayout;
import com.zoho.livechat.android.R;

/**
 * View binding for the siq_item_msg_widget_selection layout.
 */
public final class SiqItemMsgWidgetSelectionBinding implements ViewBinding {
  /**
   * Same object as siqChatCardTypeSelection; returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final LinearLayout siqChatCardButton;

  @NonNull
  public final TextView siqChatCardButtonText;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final FlexboxLayout siqChatCardOptions;

  /**
   * The root view cast, not a child, so bind never reports it missing.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeSelection;

  @NonNull
  public final TextView siqSelectionWidgetTimetextview;

  /**
   * Private; only bind constructs this, after every lookup succeeds.
   */
  private SiqItemMsgWidgetSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull LinearLayout siqChatCardButton,
      @NonNull TextView siqChatCardButtonText, @NonNull ImageView siqChatCardImage,
      @NonNull FlexboxLayout siqChatCardOptions,
      @NonNull ConstraintLayout siqChatCardTypeSelection,
      @NonNull TextView siqSelectionWidgetTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardButton = siqChatCardButton;
    this.siqChatCardButtonText = siqChatCardButtonText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardOptions = siqChatCardOptions;
    this.siqChatCardTypeSelection = siqChatCardTypeSelection;
    this.siqSelectionWidgetTimetextview = siqSelectionWidgetTimetextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is not attached and its layout_ attributes get no container
   * layout params.
   */
  @NonNull
  public static SiqItemMsgWidgetSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind must cast to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_selection, parent, false);
    // parent must not be null here, since addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing all six child ids; if any is missing, only the
   * first in the order below is reported.
   */
  @NonNull
  public static SiqItemMsgWidgetSelectionBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // Lookups run in order and the first null breaks to the throw. For example, if
    // siq_chat_card_options is missing, id holds that id and siq_selection_widget_timetextview is
    // never looked up.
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

      id = R.id.siq_chat_card_options;
      FlexboxLayout siqChatCardOptions = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardOptions == null) {
        break missingId;
      }

      // id is not changed by the cast, so a root of the wrong type fails with ClassCastException
      // before the last lookup.
      ConstraintLayout siqChatCardTypeSelection = (ConstraintLayout) rootView;

      id = R.id.siq_selection_widget_timetextview;
      TextView siqSelectionWidgetTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqSelectionWidgetTimetextview == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views, so no field is null.
      return new SiqItemMsgWidgetSelectionBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardButton, siqChatCardButtonText, siqChatCardImage, siqChatCardOptions,
          siqChatCardTypeSelection, siqSelectionWidgetTimetextview);
    }
    // getResourceName turns the int into package:id/entry text so the message names the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
