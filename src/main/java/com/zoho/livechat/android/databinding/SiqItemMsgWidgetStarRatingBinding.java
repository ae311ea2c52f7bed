/*
 * Holds the views of the star rating message widget layout: ten star images, each with its own
 * RelativeLayout wrapper, plus an image, a container for the stars, a status row and a time text.
 * Either inflate overload loads the layout, attaches it to a parent by hand if asked, and passes
 * the root to bind. bind resolves all twenty-five child views in a fixed order. The first one
 * absent stops the lookup and becomes a NullPointerException naming that id, so a returned binding
 * always carries all twenty-seven references, with the root held under two names.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

/**
 * The stars are ten separate fields rather than an array, so code that picks a star by rating
 * value must map each number to its field itself; siqStar1 through siqStar10 each pair with the
 * wrapper field of the same number.
 */
public final class SiqItemMsgWidgetStarRatingBinding implements ViewBinding {
  /**
   * The private root is returned by getRoot and is the same object as siqChatCardTypeRatingStar.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View, so bind only checks that the id exists, whatever the view's class.
   */
  @NonNull
  public final View connectorView;

  @NonNull
  public final ImageView siqChatCardImage;

  /**
   * LinearLayout container for the star wrappers; nothing here links its children to the
   * individual star fields except their ids.
   */
  @NonNull
  public final LinearLayout siqChatCardStarParent;

  /**
   * Filled with the cast root rather than found by id, so it always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeRatingStar;

  /**
   * Fields are declared in name-sorted order, so siqStar10 and its wrapper sit between siqStar1
   * and siqStar1Parent; the constructor and bind follow the same order.
   */
  @NonNull
  public final ImageView siqStar1;

  @NonNull
  public final ImageView siqStar10;

  /**
   * Each wrapper is the RelativeLayout holding the star image of the same number; wrapper and
   * image are separate views, and bind requires both to exist even if a caller uses only one.
   */
  @NonNull
  public final RelativeLayout siqStar10Parent;

  @NonNull
  public final RelativeLayout siqStar1Parent;

  @NonNull
  public final ImageView siqStar2;

  @NonNull
  public final RelativeLayout siqStar2Parent;

  @NonNull
  public final ImageView siqStar3;

  @NonNull
  public final RelativeLayout siqStar3Parent;

  @NonNull
  public final ImageView siqStar4;

  @NonNull
  public final RelativeLayout siqStar4Parent;

  @NonNull
  public final ImageView siqStar5;

  @NonNull
  public final RelativeLayout siqStar5Parent;

  @NonNull
  public final ImageView siqStar6;

  @NonNull
  public final RelativeLayout siqStar6Parent;

  @NonNull
  public final ImageView siqStar7;

  @NonNull
  public final RelativeLayout siqStar7Parent;

  @NonNull
  public final ImageView siqStar8;

  @NonNull
  public final RelativeLayout siqStar8Parent;

  @NonNull
  public final ImageView siqStar9;

  @NonNull
  public final RelativeLayout siqStar9Parent;

  /**
   * Status row and time text are independent of the stars; both must be present for bind to
   * succeed.
   */
  @NonNull
  public final LinearLayout siqStarWidgetStatusLayout;

  @NonNull
  public final TextView siqStarWidgetTimetextview;

  /**
   * Takes twenty-seven references in field order, many of them of the same type, so swapping two
   * adjacent ImageView or RelativeLayout arguments would still compile but bind the wrong stars;
   * the call in bind must keep exactly this order.
   */
  private SiqItemMsgWidgetStarRatingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull ImageView siqChatCardImage,
      @NonNull LinearLayout siqChatCardStarParent,
      @NonNull ConstraintLayout siqChatCardTypeRatingStar, @NonNull ImageView siqStar1,
      @NonNull ImageView siqStar10, @NonNull RelativeLayout siqStar10Parent,
      @NonNull RelativeLayout siqStar1Parent, @NonNull ImageView siqStar2,
      @NonNull RelativeLayout siqStar2Parent, @NonNull ImageView siqStar3,
      @NonNull RelativeLayout siqStar3Parent, @NonNull ImageView siqStar4,
      @NonNull RelativeLayout siqStar4Parent, @NonNull ImageView siqStar5,
      @NonNull RelativeLayout siqStar5Parent, @NonNull ImageView siqStar6,
      @NonNull RelativeLayout siqStar6Parent, @NonNull ImageView siqStar7,
      @NonNull RelativeLayout siqStar7Parent, @NonNull ImageView siqStar8,
      @NonNull RelativeLayout siqStar8Parent, @NonNull ImageView siqStar9,
      @NonNull RelativeLayout siqStar9Parent, @NonNull LinearLayout siqStarWidgetStatusLayout,
      @NonNull TextView siqStarWidgetTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardStarParent = siqChatCardStarParent;
    this.siqChatCardTypeRatingStar = siqChatCardTypeRatingStar;
    this.siqStar1 = siqStar1;
    this.siqStar10 = siqStar10;
    this.siqStar10Parent = siqStar10Parent;
    this.siqStar1Parent = siqStar1Parent;
    this.siqStar2 = siqStar2;
    this.siqStar2Parent = siqStar2Parent;
    this.siqStar3 = siqStar3;
    this.siqStar3Parent = siqStar3Parent;
    this.siqStar4 = siqStar4;
    this.siqStar4Parent = siqStar4Parent;
    this.siqStar5 = siqStar5;
    this.siqStar5Parent = siqStar5Parent;
    this.siqStar6 = siqStar6;
    this.siqStar6Parent = siqStar6Parent;
    this.siqStar7 = siqStar7;
    this.siqStar7Parent = siqStar7Parent;
    this.siqStar8 = siqStar8;
    this.siqStar8Parent = siqStar8Parent;
    this.siqStar9 = siqStar9;
    this.siqStar9Parent = siqStar9Parent;
    this.siqStarWidgetStatusLayout = siqStarWidgetStatusLayout;
    this.siqStarWidgetTimetextview = siqStarWidgetTimetextview;
  }

  /**
   * Overrides the ViewBinding method with the narrower ConstraintLayout type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the root gets no layout params from a
   * container until the caller adds it to one.
   */
  @NonNull
  public static SiqItemMsgWidgetStarRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetStarRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent rather than
    // this root; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_star_rating, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding comes after the attach, so if a child is missing, the exception is thrown with the
    // root already inside parent.
    return bind(root);
  }

  /**
   * Can bind any root inflated from this layout, including a reused one; the root must be a
   * ConstraintLayout or the casts inside throw ClassCastException.
   */
  @NonNull
  public static SiqItemMsgWidgetStarRatingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in name-sorted order and the first failure breaks out; if siq_star_2 and
    // siq_star_10 are both missing, the exception names siq_star_10, since it is checked right
    // after siq_star_1.
    missingId: {
      View connectorView = ViewBindings.findChildViewById(rootView, R.id.connector_view);
      if (connectorView == null) {
        id = R.id.connector_view;
        break missingId;
      }
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_image);
      if (siqChatCardImage == null) {
        id = R.id.siq_chat_card_image;
        break missingId;
      }
      LinearLayout siqChatCardStarParent = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_star_parent);
      if (siqChatCardStarParent == null) {
        id = R.id.siq_chat_card_star_parent;
        break missingId;
      }
      // The root is cast before any star lookup, so a root of the wrong class fails here with
      // ClassCastException, even when star views are also missing.
      ConstraintLayout siqChatCardTypeRatingStar = (ConstraintLayout) rootView;
      ImageView siqStar1 = ViewBindings.findChildViewById(rootView, R.id.siq_star_1);
      if (siqStar1 == null) {
        id = R.id.siq_star_1;
        break missingId;
      }
      ImageView siqStar10 = ViewBindings.findChildViewById(rootView, R.id.siq_star_10);
      if (siqStar10 == null) {
        id = R.id.siq_star_10;
        break missingId;
      }
      RelativeLayout siqStar10Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_10_parent);
      if (siqStar10Parent == null) {
        id = R.id.siq_star_10_parent;
        break missingId;
      }
      RelativeLayout siqStar1Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_1_parent);
      if (siqStar1Parent == null) {
        id = R.id.siq_star_1_parent;
        break missingId;
      }
      ImageView siqStar2 = ViewBindings.findChildViewById(rootView, R.id.siq_star_2);
      if (siqStar2 == null) {
        id = R.id.siq_star_2;
        break missingId;
      }
      RelativeLayout siqStar2Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_2_parent);
      if (siqStar2Parent == null) {
        id = R.id.siq_star_2_parent;
        break missingId;
      }
      ImageView siqStar3 = ViewBindings.findChildViewById(rootView, R.id.siq_star_3);
      if (siqStar3 == null) {
        id = R.id.siq_star_3;
        break missingId;
      }
      RelativeLayout siqStar3Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_3_parent);
      if (siqStar3Parent == null) {
        id = R.id.siq_star_3_parent;
        break missingId;
      }
      ImageView siqStar4 = ViewBindings.findChildViewById(rootView, R.id.siq_star_4);
      if (siqStar4 == null) {
        id = R.id.siq_star_4;
        break missingId;
      }
      RelativeLayout siqStar4Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_4_parent);
      if (siqStar4Parent == null) {
        id = R.id.siq_star_4_parent;
        break missingId;
      }
      ImageView siqStar5 = ViewBindings.findChildViewById(rootView, R.id.siq_star_5);
      if (siqStar5 == null) {
        id = R.id.siq_star_5;
        break missingId;
      }
      RelativeLayout siqStar5Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_5_parent);
      if (siqStar5Parent == null) {
        id = R.id.siq_star_5_parent;
        break missingId;
      }
      ImageView siqStar6 = ViewBindings.findChildViewById(rootView, R.id.siq_star_6);
      if (siqStar6 == null) {
        id = R.id.siq_star_6;
        break missingId;
      }
      RelativeLayout siqStar6Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_6_parent);
      if (siqStar6Parent == null) {
        id = R.id.siq_star_6_parent;
        break missingId;
      }
      ImageView siqStar7 = ViewBindings.findChildViewById(rootView, R.id.siq_star_7);
      if (siqStar7 == null) {
        id = R.id.siq_star_7;
        break missingId;
      }
      RelativeLayout siqStar7Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_7_parent);
      if (siqStar7Parent == null) {
        id = R.id.siq_star_7_parent;
        break missingId;
      }
      ImageView siqStar8 = ViewBindings.findChildViewById(rootView, R.id.siq_star_8);
      if (siqStar8 == null) {
        id = R.id.siq_star_8;
        break missingId;
      }
      RelativeLayout siqStar8Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_8_parent);
      if (siqStar8Parent == null) {
        id = R.id.siq_star_8_parent;
        break missingId;
      }
      ImageView siqStar9 = ViewBindings.findChildViewById(rootView, R.id.siq_star_9);
      if (siqStar9 == null) {
        id = R.id.siq_star_9;
        break missingId;
      }
      RelativeLayout siqStar9Parent = ViewBindings.findChildViewById(rootView, R.id.siq_star_9_parent);
      if (siqStar9Parent == null) {
        id = R.id.siq_star_9_parent;
        break missingId;
      }
      LinearLayout siqStarWidgetStatusLayout = ViewBindings.findChildViewById(rootView, R.id.siq_star_widget_status_layout);
      if (siqStarWidgetStatusLayout == null) {
        id = R.id.siq_star_widget_status_layout;
        break missingId;
      }
      TextView siqStarWidgetTimetextview = ViewBindings.findChildViewById(rootView, R.id.siq_star_widget_timetextview);
      if (siqStarWidgetTimetextview == null) {
        id = R.id.siq_star_widget_timetextview;
        break missingId;
      }
      // Reached only after all twenty-five lookups succeed; the arguments repeat the constructor's
      // order, with siqStar10 and siqStar10Parent placed right after siqStar1.
      return new SiqItemMsgWidgetStarRatingBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardImage, siqChatCardStarParent, siqChatCardTypeRatingStar, siqStar1, siqStar10,
          siqStar10Parent, siqStar1Parent, siqStar2, siqStar2Parent, siqStar3, siqStar3Parent,
          siqStar4, siqStar4Parent, siqStar5, siqStar5Parent, siqStar6, siqStar6Parent, siqStar7,
          siqStar7Parent, siqStar8, siqStar8Parent, siqStar9, siqStar9Parent,
          siqStarWidgetStatusLayout, siqStarWidgetTimetextview);
    }
    // Turns the numeric id into its package:type/entry resource name, so the message names a view
    // such as siq_star_7_parent instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported; ids later in the order are not checked once one is
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
