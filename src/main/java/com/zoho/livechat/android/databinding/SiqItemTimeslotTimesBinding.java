/*
 * Binds a single time entry whose root is a CardView wrapping a LinearLayout, a RelativeLayout and
 * a text label. inflate hands the new root to bind, which resolves the three children by id in
 * order and throws naming the first absent. siqTimeslotParent is a child found by id, not the root
 * itself.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemTimeslotTimesBinding implements ViewBinding {
  /**
   * CardView root, distinct from siqTimeslotParent; bind casts it only when building the result.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout siqTimeslotParent;

  @NonNull
  public final TextView siqTimeslotText;

  @NonNull
  public final RelativeLayout siqTimeslotView;

  private SiqItemTimeslotTimesBinding(@NonNull CardView rootView,
      @NonNull LinearLayout siqTimeslotParent, @NonNull TextView siqTimeslotText,
      @NonNull RelativeLayout siqTimeslotView) {
    this.rootView = rootView;
    this.siqTimeslotParent = siqTimeslotParent;
    this.siqTimeslotText = siqTimeslotText;
    this.siqTimeslotView = siqTimeslotView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemTimeslotTimesBinding inflate(@NonNull LayoutInflater inflater) {
    // No container: the root's layout attributes have nothing to resolve against and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemTimeslotTimesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.siq_item_timeslot_times, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemTimeslotTimesBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // Checked first, so when several children are missing the error names siq_timeslot_parent.
      id = R.id.siq_timeslot_parent;
      LinearLayout siqTimeslotParent = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotParent == null) {
        break missingId;
      }

      id = R.id.siq_timeslot_text;
      TextView siqTimeslotText = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotText == null) {
        break missingId;
      }

      id = R.id.siq_timeslot_view;
      RelativeLayout siqTimeslotView = ViewBindings.findChildViewById(rootView, id);
      if (siqTimeslotView == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, after all three children
      // were found.
      return new SiqItemTimeslotTimesBinding((CardView) rootView, siqTimeslotParent, siqTimeslotText,
          siqTimeslotView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
