/*
 * Binds the siq_activity_salesiq layout, whose root is a RelativeLayout, to a holder exposing a
 * FAB container, a toolbar, an offline message text, a TabLayout and a CustomViewPager. Inflation
 * through either inflate overload, or a prior inflation, feeds the root view into bind. bind looks
 * up five child ids in a fixed order. The first one that is absent aborts with a
 * NullPointerException carrying that id's resource name; only when all are found is the holder
 * built.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.CustomViewPager;

public final class SiqActivitySalesiqBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout siqFabParent;

  @NonNull
  public final Toolbar siqLiveChatToolbar;

  @NonNull
  public final TextView siqOfflineMessage;

  @NonNull
  public final TabLayout siqSiqTabview;

  @NonNull
  public final CustomViewPager siqViewpager;

  private SiqActivitySalesiqBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout siqFabParent, @NonNull Toolbar siqLiveChatToolbar,
      @NonNull TextView siqOfflineMessage, @NonNull TabLayout siqSiqTabview,
      @NonNull CustomViewPager siqViewpager) {
    this.rootView = rootView;
    this.siqFabParent = siqFabParent;
    this.siqLiveChatToolbar = siqLiveChatToolbar;
    this.siqOfflineMessage = siqOfflineMessage;
    this.siqSiqTabview = siqSiqTabview;
    this.siqViewpager = siqViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqActivitySalesiqBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so no parent-derived layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqActivitySalesiqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; with attachToParent true the manual
    // addView below requires parent to be non-null.
    View root = inflater.inflate(R.layout.siq_activity_salesiq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqActivitySalesiqBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sets id first, so a break leaves id naming the view that was not found.
    missingId: {
      id = R.id.siq_fab_parent;
      FrameLayout siqFabParent = ViewBindings.findChildViewById(rootView, id);
      if (siqFabParent == null) {
        break missingId;
      }

      id = R.id.siq_live_chat_toolbar;
      Toolbar siqLiveChatToolbar = ViewBindings.findChildViewById(rootView, id);
      if (siqLiveChatToolbar == null) {
        break missingId;
      }

      id = R.id.siq_offline_message;
      TextView siqOfflineMessage = ViewBindings.findChildViewById(rootView, id);
      if (siqOfflineMessage == null) {
        break missingId;
      }

      id = R.id.siq_siq_tabview;
      TabLayout siqSiqTabview = ViewBindings.findChildViewById(rootView, id);
      if (siqSiqTabview == null) {
        break missingId;
      }

      id = R.id.siq_viewpager;
      // The declared type drives the generic lookup's cast, so a view with this id that is not a
      // CustomViewPager raises ClassCastException rather than the missing-view error.
      CustomViewPager siqViewpager = ViewBindings.findChildViewById(rootView, id);
      if (siqViewpager == null) {
        break missingId;
      }

      // The root is cast only after all five children are found, so a root of the wrong type
      // surfaces here as ClassCastException.
      return new SiqActivitySalesiqBinding((RelativeLayout) rootView, siqFabParent,
          siqLiveChatToolbar, siqOfflineMessage, siqSiqTabview, siqViewpager);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
