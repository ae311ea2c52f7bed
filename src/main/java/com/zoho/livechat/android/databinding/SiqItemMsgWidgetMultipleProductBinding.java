/*
 * Binds the multiple-product message layout, which has only two required children, into one object
 * of typed, non-null fields. inflate builds the layout and hands its root to bind. bind looks up
 * connector_view, then the nested container siq_widget_multipleProduct_flex_parent, throwing on
 * the first one missing. The root itself is cast and stored both as the private root and as
 * siqChatCardTypeMultipleProductParent.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * View binding for the siq_item_msg_widget_multiple_product layout.
 */
public final class SiqItemMsgWidgetMultipleProductBinding implements ViewBinding {
  /**
   * Same object as siqChatCardTypeMultipleProductParent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View connectorView;

  /**
   * The root view cast, not a child lookup.
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeMultipleProductParent;

  /**
   * A child ConstraintLayout found by id, distinct from the root.
   */
  @NonNull
  public final ConstraintLayout siqWidgetMultipleProductFlexParent;

  /**
   * Private; instances come only from bind.
   */
  private SiqItemMsgWidgetMultipleProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView,
      @NonNull ConstraintLayout siqChatCardTypeMultipleProductParent,
      @NonNull ConstraintLayout siqWidgetMultipleProductFlexParent) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardTypeMultipleProductParent = siqChatCardTypeMultipleProductParent;
    this.siqWidgetMultipleProductFlexParent = siqWidgetMultipleProductFlexParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so nothing is attached and the root gets no container layout
   * params.
   */
  @NonNull
  public static SiqItemMsgWidgetMultipleProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetMultipleProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_multiple_product, parent, false);
    // parent must be non-null when this is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing both child ids, otherwise the cast or the
   * missing-id throw fails the call.
   */
  @NonNull
  public static SiqItemMsgWidgetMultipleProductBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves its id in "id" for the error message below.
    int id;
    // Breaking out jumps to the throw with id holding the failed lookup; if connector_view is
    // missing, the flex parent is never searched.
    missingId: {
      id = R.id.connector_view;
      View connectorView = ViewBindings.findChildViewById(rootView, id);
      if (connectorView == null) {
        break missingId;
      }

      // id is unchanged by this cast, so a wrong root type raises ClassCastException instead of
      // the message below.
      ConstraintLayout siqChatCardTypeMultipleProductParent = (ConstraintLayout) rootView;

      id = R.id.siq_widget_multipleProduct_flex_parent;
      ConstraintLayout siqWidgetMultipleProductFlexParent = ViewBindings.findChildViewById(rootView, id);
      if (siqWidgetMultipleProductFlexParent == null) {
        break missingId;
      }

      return new SiqItemMsgWidgetMultipleProductBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardTypeMultipleProductParent, siqWidgetMultipleProductFlexParent);
    }
    // getResourceName yields package:id/entry text naming the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
