/*
 * Binds the views of the phrases message layout into one object of typed, non-null fields. These
 * include a nested content ConstraintLayout and a FlexboxLayout. inflate builds the layout and
 * passes its root to bind. bind looks up four children by id in a fixed order and throws with the
 * resource name of the first one missing. The root is cast and held both privately for getRoot and
 * as siqChatCardTypePhrases.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.zoho.livechat.android.R;

/**
 * View binding for the siq_item_msg_widget_phrases layout.
 */
public final class SiqItemMsgWidgetPhrasesBinding implements ViewBinding {
  /**
   * Same object as siqChatCardTypePhrases.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqChatCardImage;

  /**
   * The root cast directly, never looked up, so it cannot be the missing view.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypePhrases;

  @NonNull
  public final ConstraintLayout siqPhrasesCardContentLayout;

  /**
   * A FlexboxLayout from the flexbox library; bind checks that it exists but does not check its
   * type, so a different view type under this id fails on assignment.
   */
  @NonNull
  public final FlexboxLayout siqPhrasesFlowlayout;

  /**
   * Private; bind is the only caller, passing only views it has checked for null.
   */
  private SiqItemMsgWidgetPhrasesBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardImage,
      @NonNull ConstraintLayout siqChatCardTypePhrases,
      @NonNull ConstraintLayout siqPhrasesCardContentLayout,
      @NonNull FlexboxLayout siqPhrasesFlowlayout) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardTypePhrases = siqChatCardTypePhrases;
    this.siqPhrasesCardContentLayout = siqPhrasesCardContentLayout;
    this.siqPhrasesFlowlayout = siqPhrasesFlowlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflated root is unattached and its layout_ attributes have no
   * container to apply to.
   */
  @NonNull
  public static SiqItemMsgWidgetPhrasesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetPhrasesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the return is the layout root; attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_phrases, parent, false);
    // Calls addView on parent without a null check, so a true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a ConstraintLayout root with all four child ids; the first id missing in the order below
   * is the one reported.
   */
  @NonNull
  public static SiqItemMsgWidgetPhrasesBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // A failed lookup breaks to the throw: if siq_phrases_card_content_layout is absent, id holds
    // that id and siq_phrases_flowlayout is skipped.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      // No id is set before this cast, so a root of another type gives ClassCastException, not the
      // missing-view message.
      ConstraintLayout siqChatCardTypePhrases = (ConstraintLayout) rootView;

      id = R.id.siq_phrases_card_content_layout;
      ConstraintLayout siqPhrasesCardContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqPhrasesCardContentLayout == null) {
        break missingId;
      }

      id = R.id.siq_phrases_flowlayout;
      FlexboxLayout siqPhrasesFlowlayout = ViewBindings.findChildViewById(rootView, id);
      if (siqPhrasesFlowlayout == null) {
        break missingId;
      }

      // All four lookups passed, so every argument is non-null.
      return new SiqItemMsgWidgetPhrasesBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardImage, siqChatCardTypePhrases, siqPhrasesCardContentLayout,
          siqPhrasesFlowlayout);
    }
    // Maps the int id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
