/*
 * Binds a layout whose contents are inflated straight into a parent supplied by the caller, so the
 * binding has no root of its own. inflate adds the contents to parent and then binds against
 * parent, which makes getRoot return that parent. The RecyclerView is the only required child.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class ItemRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView siqRecyclerView;

  private ItemRecyclerViewBinding(@NonNull View rootView, @NonNull RecyclerView siqRecyclerView) {
    this.rootView = rootView;
    this.siqRecyclerView = siqRecyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time, so this check gives a named error before any
    // inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this two-argument inflate attaches the contents to it, which is why
    // there is no attach flag.
    inflater.inflate(R.layout.item_recycler_view, parent);
    // The contents have no separate root, so the search for the RecyclerView runs from parent.
    return bind(parent);
  }

  @NonNull
  public static ItemRecyclerViewBinding bind(@NonNull View rootView) {
    int id = R.id.siq_recycler_view;
    RecyclerView siqRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (siqRecyclerView == null) {
      // getResourceName gives the package:type/entry name of the missing id for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ItemRecyclerViewBinding(rootView, siqRecyclerView);
  }
}
