/*
 * Binds the message text view and time view of a merge layout whose children are attached directly
 * to a required parent, so the binding's root is that parent. inflate attaches the children and
 * calls bind on the parent, and bind resolves both IDs in order, throwing as soon as one is
 * absent.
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

public final class SiqItemMessageTextMergeLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MobilistenTextView siqMessageText;

  @NonNull
  public final MobilistenTextView siqMessageTimeTextView;

  private SiqItemMessageTextMergeLayoutBinding(@NonNull View rootView,
      @NonNull MobilistenTextView siqMessageText,
      @NonNull MobilistenTextView siqMessageTimeTextView) {
    this.rootView = rootView;
    this.siqMessageText = siqMessageText;
    this.siqMessageTimeTextView = siqMessageTimeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMessageTextMergeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Merge content needs a parent to attach to, so a null parent fails at once with a clear
    // message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the merged views to parent; the return value is not needed because bind searches
    // parent itself.
    inflater.inflate(R.layout.siq_item_message_text_merge_layout, parent);
    return SiqItemMessageTextMergeLayoutBinding.bind(parent);
  }

  @NonNull
  public static SiqItemMessageTextMergeLayoutBinding bind(@NonNull View rootView) {
    // Records the ID currently being resolved so the exception names the view that was missing.
    int id;
    missingId: {
      id = R.id.siq_message_text;
      MobilistenTextView siqMessageText = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageText == null) {
        break missingId;
      }

      id = R.id.siq_message_time_text_view;
      MobilistenTextView siqMessageTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (siqMessageTimeTextView == null) {
        break missingId;
      }

      return new SiqItemMessageTextMergeLayoutBinding(rootView, siqMessageText,
          siqMessageTimeTextView);
    }
    // Reached only through a break; for example, a missing siq_message_text stops the search
    // before the time view is checked, so only that first ID is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
