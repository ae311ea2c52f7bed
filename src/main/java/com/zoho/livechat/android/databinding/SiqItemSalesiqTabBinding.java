/*
 * Binds a tab item, a LinearLayout root holding an icon and a label, to typed fields. inflate
 * creates the layout and passes its root to bind, which finds the icon and text by id, reuses the
 * root as siqTabParent, and throws naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemSalesiqTabBinding implements ViewBinding {
  /**
   * Same object as siqTabParent; bind casts the root once for each.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView siqTabIcon;

  @NonNull
  public final LinearLayout siqTabParent;

  @NonNull
  public final TextView siqTabText;

  private SiqItemSalesiqTabBinding(@NonNull LinearLayout rootView, @NonNull ImageView siqTabIcon,
      @NonNull LinearLayout siqTabParent, @NonNull TextView siqTabText) {
    this.rootView = rootView;
    this.siqTabIcon = siqTabIcon;
    this.siqTabParent = siqTabParent;
    this.siqTabText = siqTabText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemSalesiqTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemSalesiqTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching fits the layout params to parent; a true
    // attachToParent needs parent to be non-null for addView.
    View root = inflater.inflate(R.layout.siq_item_salesiq_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemSalesiqTabBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.siq_tab_icon;
      ImageView siqTabIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqTabIcon == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so a non-LinearLayout root throws ClassCastException
      // here, after the icon has already been found.
      LinearLayout siqTabParent = (LinearLayout) rootView;

      id = R.id.siq_tab_text;
      TextView siqTabText = ViewBindings.findChildViewById(rootView, id);
      if (siqTabText == null) {
        break missingId;
      }

      return new SiqItemSalesiqTabBinding((LinearLayout) rootView, siqTabIcon, siqTabParent,
          siqTabText);
    }
    // Reached only by break; id is the lookup that failed, siq_tab_text for example when the icon
    // is present but the label is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
