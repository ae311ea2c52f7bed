/*
 * Binds a time-slot group item: a LinearLayout root with a title and a RecyclerView for its slots.
 * inflate passes the new root to bind, which requires both children by id and throws naming the
 * first one absent; the root is cast, not looked up.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemTimeslotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required child; bind fails with the name siq_timeslot_slot_layout if the layout has none.
   */
  @NonNull
  public final RecyclerView siqTimeslotSlotLayout;

  @NonNull
  public final TextView siqTimeslotTitle;

  private SiqItemTimeslotBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView siqTimeslotSlotLayout, @NonNull TextView siqTimeslotTitle) {
    this.rootView = rootView;
    this.siqTimeslotSlotLayout = siqTimeslotSlotLayout;
    this.siqTimeslotTitle = siqTimeslotTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemTimeslotBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout without a container and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemTimeslotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siq_item_timeslot, parent, false);
    // Only valid with a non-null parent; inflation above already used parent for layout params but
    // did not add the view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemTimeslotBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.siq_timeslot_slot_layout;
      RecyclerView siqTimeslotSlotLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotSlotLayout == null) {
        break missingId;
      }

      id = R.id.siq_timeslot_title;
      TextView siqTimeslotTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotTitle == null) {
        break missingId;
      }

      // The root cast is not covered by the lookups, so a root of another type throws
      // ClassCastException even when both children exist.
      return new SiqItemTimeslotBinding((LinearLayout) rootView, siqTimeslotSlotLayout,
          siqTimeslotTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
