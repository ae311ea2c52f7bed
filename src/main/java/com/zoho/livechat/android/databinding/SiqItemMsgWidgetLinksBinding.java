/*
 * Binds the views of the links message layout, including two RecyclerViews and their wrapping
 * layouts, into one object of typed, non-null fields. inflate builds the layout and hands its root
 * to bind. bind finds six children by id in a fixed order, throws on the first one absent, and
 * treats the ConstraintLayout root as a seventh view. getRoot and siqChatCardTypeLinks return the
 * same root object.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * View binding for the siq_item_msg_widget_links layout.
 */
public final class SiqItemMsgWidgetLinksBinding implements ViewBinding {
  /**
   * Shared with siqChatCardTypeLinks; both refer to the root view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  @NonNull
  public final AppCompatImageView siqChatCardImage;

  @NonNull
  public final RecyclerView siqChatCardLinksActionlist;

  @NonNull
  public final LinearLayout siqChatCardLinksActionlistLayout;

  @NonNull
  public final LinearLayout siqChatCardLinksActionlistParent;

  @NonNull
  public final RecyclerView siqChatCardLinksList;

  /**
   * Not looked up by id: bind fills it by casting the root view.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeLinks;

  /**
   * Private; only bind calls it, after every child has been found non-null.
   */
  private SiqItemMsgWidgetLinksBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull AppCompatImageView siqChatCardImage,
      @NonNull RecyclerView siqChatCardLinksActionlist,
      @NonNull LinearLayout siqChatCardLinksActionlistLayout,
      @NonNull LinearLayout siqChatCardLinksActionlistParent,
      @NonNull RecyclerView siqChatCardLinksList, @NonNull ConstraintLayout siqChatCardTypeLinks) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardLinksActionlist = siqChatCardLinksActionlist;
    this.siqChatCardLinksActionlistLayout = siqChatCardLinksActionlistLayout;
    this.siqChatCardLinksActionlistParent = siqChatCardLinksActionlistParent;
    this.siqChatCardLinksList = siqChatCardLinksList;
    this.siqChatCardTypeLinks = siqChatCardTypeLinks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without layout params from a container and is not
   * attached; the caller adds getRoot where needed.
   */
  @NonNull
  public static SiqItemMsgWidgetLinksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetLinksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so inflate returns the layout's root; attaching is done
    // separately so the returned view is always that root.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_links, parent, false);
    // A true flag with a null parent reaches addView on null, so parent must be supplied whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose children include all six required ids. If an id is
   * missing, the first one missing in the order below is reported; a root of another type makes
   * the cast throw.
   */
  @NonNull
  public static SiqItemMsgWidgetLinksBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // Each failed lookup breaks out of this block to the throw. For example, when
    // siq_chat_card_links_actionlist_layout is missing, id still holds that id, and
    // siq_chat_card_links_list is never looked up.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      AppCompatImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_actionlist;
      RecyclerView siqChatCardLinksActionlist = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksActionlist == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_actionlist_layout;
      LinearLayout siqChatCardLinksActionlistLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksActionlistLayout == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_actionlist_parent;
      LinearLayout siqChatCardLinksActionlistParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksActionlistParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_list;
      RecyclerView siqChatCardLinksList = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksList == null) {
        break missingId;
      }

      // Plain cast with no id set, so a non-ConstraintLayout root throws ClassCastException
      // instead of the missing-view error.
      ConstraintLayout siqChatCardTypeLinks = (ConstraintLayout) rootView;

      // Only reached after all six lookups succeed, so every field passed in is non-null.
      return new SiqItemMsgWidgetLinksBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardImage, siqChatCardLinksActionlist, siqChatCardLinksActionlistLayout,
          siqChatCardLinksActionlistParent, siqChatCardLinksList, siqChatCardTypeLinks);
    }
    // getResourceName gives package:id/entry text, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
