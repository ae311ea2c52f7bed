/*
 * Binds a time zone list item: a LinearLayout root holding a title and an offset text view. bind
 * requires siq_tz_offset, then siq_tz_title, and throws naming whichever is absent first; inflate
 * only builds the layout and passes its root to bind.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemTimezoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up before siqTzTitle, so it is the id reported when both are missing.
   */
  @NonNull
  public final TextView siqTzOffset;

  @NonNull
  public final TextView siqTzTitle;

  private SiqItemTimezoneBinding(@NonNull LinearLayout rootView, @NonNull TextView siqTzOffset,
      @NonNull TextView siqTzTitle) {
    this.rootView = rootView;
    this.siqTzOffset = siqTzOffset;
    this.siqTzTitle = siqTzTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemTimezoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemTimezoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but adds the view only when asked; attaching needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.siq_item_timezone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemTimezoneBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.siq_tz_offset;
      TextView siqTzOffset = ViewBindings.findChildViewById(rootView, id);
      if (siqTzOffset == null) {
        break missingId;
      }

      id = R.id.siq_tz_title;
      TextView siqTzTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqTzTitle == null) {
        break missingId;
      }

      // Cast without a prior check; a root that is not a LinearLayout throws ClassCastException
      // instead of the missing-view error.
      return new SiqItemTimezoneBinding((LinearLayout) rootView, siqTzOffset, siqTzTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name, such as one ending in
    // id/siq_tz_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
