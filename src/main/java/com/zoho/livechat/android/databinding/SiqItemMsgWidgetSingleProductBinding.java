/*
 * Holds direct references to the views of the single-product message widget layout, so callers can
 * reach them without repeated lookups. A caller either inflates the layout through one of the
 * inflate methods, which both end in bind, or passes an already inflated root straight to bind.
 * bind checks every required child in a fixed order. On the first absent child it throws a
 * NullPointerException that names that id; otherwise it builds one holder whose public fields
 * never change afterwards. The root must be a ConstraintLayout, and it is exposed both through
 * getRoot and through siqChatCardTypeSingleProduct.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.R;

/**
 * Every view field is final and set only by the private constructor, so a binding always reflects
 * the one view tree it was bound to; a different root needs a new instance from bind.
 */
public final class SiqItemMsgWidgetSingleProductBinding implements ViewBinding {
  /**
   * Root of the bound tree as returned by getRoot; it is the same object as
   * siqChatCardTypeSingleProduct.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class for this id and for the alternative
   * below; bind only checks that they exist.
   */
  @NonNull
  public final View connectorView;

  @NonNull
  public final View connectorViewAlternative;

  @NonNull
  public final PagerScrollingIndicator scrollingIndicator;

  @NonNull
  public final LinearLayout scrollingIndicatorParent;

  /**
   * The actions list and the images list are two separate RecyclerViews; this holder only gives
   * access to them and sets no adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView siqChatCardActionsList;

  @NonNull
  public final ConstraintLayout siqChatCardDescriptionTextParent;

  @NonNull
  public final RecyclerView siqChatCardImagesList;

  @NonNull
  public final FrameLayout siqChatCardImagesListLayout;

  @NonNull
  public final LinearLayout siqChatCardImagesListParent;

  @NonNull
  public final ConstraintLayout siqChatCardTextParent;

  @NonNull
  public final TextView siqChatCardTitleText;

  /**
   * Not looked up by id: bind fills it with the root itself after a cast, so it always equals
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeSingleProduct;

  /**
   * Plain View like the connectors; bind requires it to exist but expects no particular class.
   */
  @NonNull
  public final View spacer;

  /**
   * Private, so bind is the only way to get an instance; it stores the references without checking
   * them and relies on bind having already rejected any null.
   */
  private SiqItemMsgWidgetSingleProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull View connectorViewAlternative,
      @NonNull PagerScrollingIndicator scrollingIndicator, @NonNull LinearLayout scrollingIndicatorParent,
      @NonNull RecyclerView siqChatCardActionsList,
      @NonNull ConstraintLayout siqChatCardDescriptionTextParent,
      @NonNull RecyclerView siqChatCardImagesList,
      @NonNull FrameLayout siqChatCardImagesListLayout,
      @NonNull LinearLayout siqChatCardImagesListParent,
      @NonNull ConstraintLayout siqChatCardTextParent, @NonNull TextView siqChatCardTitleText,
      @NonNull ConstraintLayout siqChatCardTypeSingleProduct, @NonNull View spacer) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.connectorViewAlternative = connectorViewAlternative;
    this.scrollingIndicator = scrollingIndicator;
    this.scrollingIndicatorParent = scrollingIndicatorParent;
    this.siqChatCardActionsList = siqChatCardActionsList;
    this.siqChatCardDescriptionTextParent = siqChatCardDescriptionTextParent;
    this.siqChatCardImagesList = siqChatCardImagesList;
    this.siqChatCardImagesListLayout = siqChatCardImagesListLayout;
    this.siqChatCardImagesListParent = siqChatCardImagesListParent;
    this.siqChatCardTextParent = siqChatCardTextParent;
    this.siqChatCardTitleText = siqChatCardTitleText;
    this.siqChatCardTypeSingleProduct = siqChatCardTypeSingleProduct;
    this.spacer = spacer;
  }

  /**
   * Narrows the View return type of the ViewBinding interface to ConstraintLayout, so callers can
   * use constraint-specific APIs without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the inflater has no container from which to build
   * layout params for the root; the caller must add the returned root somewhere itself.
   */
  @NonNull
  public static SiqItemMsgWidgetSingleProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetSingleProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, because
    // attaching through the inflater would return the parent instead of the inflated root; the
    // parent is used only for layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_single_product, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the view is attached, so if a child is missing and bind throws, the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any root already inflated from this layout, such as one being reused; rootView must be
   * a ConstraintLayout, or the casts below throw ClassCastException.
   */
  @NonNull
  public static SiqItemMsgWidgetSingleProductBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // The block is left either by the success return or by a break, so falling out of it always
    // means id holds a missing view's id; lookups run in a fixed order, so if both connector_view
    // and spacer are absent only connector_view is reported.
    missingId: {
      View connectorView = ViewBindings.findChildViewById(rootView, R.id.connector_view);
      if (connectorView == null) {
        id = R.id.connector_view;
        break missingId;
      }
      View connectorViewAlternative = ViewBindings.findChildViewById(rootView, R.id.connector_view_alternative);
      if (connectorViewAlternative == null) {
        id = R.id.connector_view_alternative;
        break missingId;
      }
      PagerScrollingIndicator scrollingIndicator = ViewBindings.findChildViewById(rootView, R.id.scrollingIndicator);
      if (scrollingIndicator == null) {
        id = R.id.scrollingIndicator;
        break missingId;
      }
      LinearLayout scrollingIndicatorParent = ViewBindings.findChildViewById(rootView, R.id.scrollingIndicatorParent);
      if (scrollingIndicatorParent == null) {
        id = R.id.scrollingIndicatorParent;
        break missingId;
      }
      RecyclerView siqChatCardActionsList = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_actions_list);
      if (siqChatCardActionsList == null) {
        id = R.id.siq_chat_card_actions_list;
        break missingId;
      }
      ConstraintLayout siqChatCardDescriptionTextParent = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_description_text_parent);
      if (siqChatCardDescriptionTextParent == null) {
        id = R.id.siq_chat_card_description_text_parent;
        break missingId;
      }
      RecyclerView siqChatCardImagesList = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_images_list);
      if (siqChatCardImagesList == null) {
        id = R.id.siq_chat_card_images_list;
        break missingId;
      }
      FrameLayout siqChatCardImagesListLayout = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_images_list_layout);
      if (siqChatCardImagesListLayout == null) {
        id = R.id.siq_chat_card_images_list_layout;
        break missingId;
      }
      LinearLayout siqChatCardImagesListParent = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_images_list_parent);
      if (siqChatCardImagesListParent == null) {
        id = R.id.siq_chat_card_images_list_parent;
        break missingId;
      }
      ConstraintLayout siqChatCardTextParent = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_text_parent);
      if (siqChatCardTextParent == null) {
        id = R.id.siq_chat_card_text_parent;
        break missingId;
      }
      TextView siqChatCardTitleText = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_title_text);
      if (siqChatCardTitleText == null) {
        id = R.id.siq_chat_card_title_text;
        break missingId;
      }
      // The cast comes before the spacer check, so a root that is not a ConstraintLayout fails
      // here with ClassCastException, even if spacer is also missing.
      ConstraintLayout siqChatCardTypeSingleProduct = (ConstraintLayout) rootView;
      View spacer = ViewBindings.findChildViewById(rootView, R.id.spacer);
      if (spacer == null) {
        id = R.id.spacer;
        break missingId;
      }
      return new SiqItemMsgWidgetSingleProductBinding((ConstraintLayout) rootView, connectorView,
          connectorViewAlternative, scrollingIndicator, scrollingIndicatorParent,
          siqChatCardActionsList, siqChatCardDescriptionTextParent, siqChatCardImagesList,
          siqChatCardImagesListLayout, siqChatCardImagesListParent, siqChatCardTextParent,
          siqChatCardTitleText, siqChatCardTypeSingleProduct, spacer);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message shows
    // a name ending in id/spacer instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets this exception rather than a binding with a null field; the message carries
    // only the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
