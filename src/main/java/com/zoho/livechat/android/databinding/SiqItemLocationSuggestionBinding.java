/*
 * Holds typed references to the views of the siq_item_location_suggestion layout: a header row and
 * its text, an image view and its container, and a place container with its title and address
 * texts. The inflate methods create the tree and call bind, which callers can also use on an
 * existing tree. bind requires all seven children and throws on the first one it cannot find, so
 * every field of a returned binding is non-null. The root is cast to LinearLayout only when the
 * binding is constructed, and it is exposed solely through getRoot.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemLocationSuggestionBinding implements ViewBinding {
  /**
   * This is the LinearLayout given to bind. It is not itself one of the seven named child views.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout siqLocationSugHeader;

  @NonNull
  public final TextView siqLocationSugHeaderText;

  @NonNull
  public final ImageView siqLocationSugImage;

  @NonNull
  public final RelativeLayout siqLocationSugImageLayout;

  @NonNull
  public final TextView siqLocationSugPlaceAddress;

  @NonNull
  public final LinearLayout siqLocationSugPlaceLayout;

  @NonNull
  public final TextView siqLocationSugPlaceTitle;

  private SiqItemLocationSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout siqLocationSugHeader, @NonNull TextView siqLocationSugHeaderText,
      @NonNull ImageView siqLocationSugImage,
      @NonNull RelativeLayout siqLocationSugImageLayout,
      @NonNull TextView siqLocationSugPlaceAddress,
      @NonNull LinearLayout siqLocationSugPlaceLayout,
      @NonNull TextView siqLocationSugPlaceTitle) {
    this.rootView = rootView;
    this.siqLocationSugHeader = siqLocationSugHeader;
    this.siqLocationSugHeaderText = siqLocationSugHeaderText;
    this.siqLocationSugImage = siqLocationSugImage;
    this.siqLocationSugImageLayout = siqLocationSugImageLayout;
    this.siqLocationSugPlaceAddress = siqLocationSugPlaceAddress;
    this.siqLocationSugPlaceLayout = siqLocationSugPlaceLayout;
    this.siqLocationSugPlaceTitle = siqLocationSugPlaceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemLocationSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes no parent, so nothing is attached and no parent layout params are produced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemLocationSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach the view. Attaching happens below and only when
    // requested, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.siq_item_location_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemLocationSuggestionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The header and the place views are all searched for below the root. Each step stores its
      // id first, so the catch path after the block can name whichever view was absent.
      id = R.id.siq_location_sug_header;
      RelativeLayout siqLocationSugHeader = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugHeader == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_header_text;
      TextView siqLocationSugHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugHeaderText == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_image;
      ImageView siqLocationSugImage = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugImage == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_image_layout;
      RelativeLayout siqLocationSugImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugImageLayout == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_place_address;
      TextView siqLocationSugPlaceAddress = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugPlaceAddress == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_place_layout;
      LinearLayout siqLocationSugPlaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugPlaceLayout == null) {
        break missingId;
      }

      id = R.id.siq_location_sug_place_title;
      TextView siqLocationSugPlaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqLocationSugPlaceTitle == null) {
        break missingId;
      }

      // The cast happens after all seven lookups succeed. A root that is a ViewGroup but not a
      // LinearLayout throws ClassCastException here rather than the missing-view error.
      return new SiqItemLocationSuggestionBinding((LinearLayout) rootView, siqLocationSugHeader,
          siqLocationSugHeaderText, siqLocationSugImage, siqLocationSugImageLayout,
          siqLocationSugPlaceAddress, siqLocationSugPlaceLayout, siqLocationSugPlaceTitle);
    }
    // For example, with siq_location_sug_place_address missing, four lookups succeed and id is
    // that view's id. The thrown message ends with package:id/siq_location_sug_place_address.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
