/*
 * Binds the message actions list layout to its RecyclerView and to the root layout. inflate builds
 * the tree from R.layout.mobilisten_message_actions_list and passes the root to bind. bind
 * requires only the RecyclerView, found below the root, and takes the root itself as
 * siqMessageActionsList. A missing RecyclerView throws a NullPointerException naming it, and a
 * root that is not a ConstraintLayout fails at the cast.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class MobilistenMessageActionsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView mobilistenMessageActionsRecyclerView;

  /**
   * Same object as rootView, since bind takes it from the root.
   */
  @NonNull
  public final ConstraintLayout siqMessageActionsList;

  private MobilistenMessageActionsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView mobilistenMessageActionsRecyclerView,
      @NonNull ConstraintLayout siqMessageActionsList) {
    this.rootView = rootView;
    this.mobilistenMessageActionsRecyclerView = mobilistenMessageActionsRecyclerView;
    this.siqMessageActionsList = siqMessageActionsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobilistenMessageActionsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so layout attributes on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobilistenMessageActionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here; the explicit add needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.mobilisten_message_actions_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobilistenMessageActionsListBinding bind(@NonNull View rootView) {
    // With only one required child there is no labeled block, and the failure is thrown in place.
    int id = R.id.mobilisten_message_actions_recycler_view;
    RecyclerView mobilistenMessageActionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (mobilistenMessageActionsRecyclerView == null) {
      // getResourceName gives the package:type/entry name of the missing id.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is bound by cast because the child search does not examine the root itself.
    ConstraintLayout siqMessageActionsList = (ConstraintLayout) rootView;

    return new MobilistenMessageActionsListBinding((ConstraintLayout) rootView,
        mobilistenMessageActionsRecyclerView, siqMessageActionsList);
  }
}
