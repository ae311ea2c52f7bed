/*
 * Holds typed references to the views of the siq_item_innerview_mutiple_product layout: the
 * padding container, the title and subtitle texts, the image views and their containers, a card
 * view and a RecyclerView for actions. The inflate methods build the tree and delegate to bind, or
 * a caller can pass an existing tree to bind directly. bind finds all nine children by id before
 * it constructs anything, so a returned binding has every field non-null. If any lookup fails,
 * bind throws and no binding is created. Unlike layouts whose root also fills a named field, here
 * the root only backs getRoot.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemInnerviewMutipleProductBinding implements ViewBinding {
  /**
   * This is the LinearLayout passed to bind. None of the public fields refers to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout paddingLayer;

  /**
   * Only the list view is bound here. Its adapter and layout manager are not set in this code.
   */
  @NonNull
  public final RecyclerView siqChatCardActionsList;

  @NonNull
  public final LinearLayout siqChatCardDescriptionTextParent;

  @NonNull
  public final ImageView siqChatCardImage;

  @NonNull
  public final LinearLayout siqChatCardImagesParent;

  @NonNull
  public final TextView siqChatCardSubtitleText;

  @NonNull
  public final TextView siqChatCardTitleText;

  @NonNull
  public final CardView siqChatCardTypeImageLayout;

  @NonNull
  public final LinearLayout siqChatCardTypeImageParent;

  private SiqItemInnerviewMutipleProductBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout paddingLayer, @NonNull RecyclerView siqChatCardActionsList,
      @NonNull LinearLayout siqChatCardDescriptionTextParent, @NonNull ImageView siqChatCardImage,
      @NonNull LinearLayout siqChatCardImagesParent, @NonNull TextView siqChatCardSubtitleText,
      @NonNull TextView siqChatCardTitleText, @NonNull CardView siqChatCardTypeImageLayout,
      @NonNull LinearLayout siqChatCardTypeImageParent) {
    this.rootView = rootView;
    this.paddingLayer = paddingLayer;
    this.siqChatCardActionsList = siqChatCardActionsList;
    this.siqChatCardDescriptionTextParent = siqChatCardDescriptionTextParent;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardImagesParent = siqChatCardImagesParent;
    this.siqChatCardSubtitleText = siqChatCardSubtitleText;
    this.siqChatCardTitleText = siqChatCardTitleText;
    this.siqChatCardTypeImageLayout = siqChatCardTypeImageLayout;
    this.siqChatCardTypeImageParent = siqChatCardTypeImageParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemInnerviewMutipleProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemInnerviewMutipleProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the binding decides whether to attach. The parent still supplies
    // the layout-params type. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.siq_item_innerview_mutiple_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemInnerviewMutipleProductBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // Every bound view, including paddingLayer, is looked up under the root. The root itself is
      // never matched by these searches. If rootView is not a ViewGroup, findChildViewById returns
      // null, so this first check already throws and names paddingLayer.
      id = R.id.paddingLayer;
      LinearLayout paddingLayer = ViewBindings.findChildViewById(rootView, id);
      if (paddingLayer == null) {
        break missingId;
      }

      // Lookups follow the ids in a fixed order. id is updated before each one so that a break
      // reports exactly the view that failed.
      id = R.id.siq_chat_card_actions_list;
      RecyclerView siqChatCardActionsList = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardActionsList == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_description_text_parent;
      LinearLayout siqChatCardDescriptionTextParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDescriptionTextParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_images_parent;
      LinearLayout siqChatCardImagesParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImagesParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_subtitle_text;
      TextView siqChatCardSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardSubtitleText == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_title_text;
      TextView siqChatCardTitleText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardTitleText == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_type_image_layout;
      CardView siqChatCardTypeImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardTypeImageLayout == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_type_image_parent;
      LinearLayout siqChatCardTypeImageParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardTypeImageParent == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A ViewGroup root that is not a
      // LinearLayout would pass every check and then fail here with ClassCastException.
      return new SiqItemInnerviewMutipleProductBinding((LinearLayout) rootView, paddingLayer,
          siqChatCardActionsList, siqChatCardDescriptionTextParent, siqChatCardImage,
          siqChatCardImagesParent, siqChatCardSubtitleText, siqChatCardTitleText,
          siqChatCardTypeImageLayout, siqChatCardTypeImageParent);
    }
    // For example, if only siq_chat_card_type_image_parent is missing, the eight earlier lookups
    // pass and id holds that view's id. The exception message then ends with its
    // package:id/siq_chat_card_type_image_parent name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
