/*
 * Binds the message text and time views of a merge layout whose children are inflated straight
 * into a caller's parent, so that parent becomes the binding's root. inflate attaches the children
 * and then hands the parent to bind, which looks up each required view by ID and either builds the
 * binding or throws an exception naming the first ID it could not find.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqItemMessageTextMergeLayoutAlternativeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MobilistenTextView siqMessageAlternativeText;

  @NonNull
  public final MobilistenTextView siqMessageAlternativeTimeTextView;

  private SiqItemMessageTextMergeLayoutAlternativeBinding(@NonNull View rootView,
      @NonNull MobilistenTextView siqMessageAlternativeText,
      @NonNull MobilistenTextView siqMessageAlternativeTimeTextView) {
    this.rootView = rootView;
    this.siqMessageAlternativeText = siqMessageAlternativeText;
    this.siqMessageAlternativeTimeTextView = siqMessageAlternativeTimeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMessageTextMergeLayoutAlternativeBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // A merge layout has no root of its own, so a null parent is rejected here with a short
    // "parent" message before the inflater runs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated children to parent, which is why bind is
    // given parent and not the value this call returns.
    inflater.inflate(R.layout.siq_item_message_text_merge_layout_alternative, parent);
    return SiqItemMessageTextMergeLayoutAlternativeBinding.bind(parent);
  }

  @NonNull
  public static SiqItemMessageTextMergeLayoutAlternativeBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it still names the view that was missing.
    int id;
    missingId: {
      id = R.id.siq_message_alternative_text;
      MobilistenTextView siqMessageAlternativeText = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageAlternativeText == null) {
        break missingId;
      }

      id = R.id.siq_message_alternative_time_text_view;
      MobilistenTextView siqMessageAlternativeTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageAlternativeTimeTextView == null) {
        break missingId;
      }

      return new SiqItemMessageTextMergeLayoutAlternativeBinding(rootView,
          siqMessageAlternativeText, siqMessageAlternativeTimeTextView);
    }
    // Example: if the text view is found but the time view is not, id still holds
    // siq_message_alternative_time_text_view, and the message ends with that resource's full
    // package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
