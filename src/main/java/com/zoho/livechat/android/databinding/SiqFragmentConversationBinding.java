/*
 * Holds typed references to the views of the conversation fragment layout. inflate builds the tree
 * from R.layout.siq_fragment_conversation and hands its root to bind. bind finds ten required
 * children by id and passes them, with the root, to the private constructor. That constructor runs
 * only after every lookup succeeds, so each public field is set once and is non-null for the life
 * of the object. The root must be a FrameLayout, and it is exposed both through getRoot and as
 * siqParentLayout.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqFragmentConversationBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot. bind casts it to FrameLayout, so a
   * different root type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutConversation;

  @NonNull
  public final LinearLayout siqConversationEmptystate;

  @NonNull
  public final RecyclerView siqConversationView;

  @NonNull
  public final ImageView siqEmptyStateButtonIcon;

  @NonNull
  public final ImageView siqEmptyStateIcon;

  @NonNull
  public final TextView siqEmptyStateStartchat;

  @NonNull
  public final RelativeLayout siqEmptyStateStartchatLayout;

  @NonNull
  public final TextView siqEmptyStateText;

  @NonNull
  public final LinearLayout siqNoInternetLayout;

  @NonNull
  public final ProgressBar siqNoInternetProgressBar;

  /**
   * This is the same object as rootView, not a separate child, because bind assigns the cast root
   * to it.
   */
  @NonNull
  public final FrameLayout siqParentLayout;

  private SiqFragmentConversationBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutConversation, @NonNull LinearLayout siqConversationEmptystate,
      @NonNull RecyclerView siqConversationView, @NonNull ImageView siqEmptyStateButtonIcon,
      @NonNull ImageView siqEmptyStateIcon, @NonNull TextView siqEmptyStateStartchat,
      @NonNull RelativeLayout siqEmptyStateStartchatLayout, @NonNull TextView siqEmptyStateText,
      @NonNull LinearLayout siqNoInternetLayout, @NonNull ProgressBar siqNoInternetProgressBar,
      @NonNull FrameLayout siqParentLayout) {
    this.rootView = rootView;
    this.layoutConversation = layoutConversation;
    this.siqConversationEmptystate = siqConversationEmptystate;
    this.siqConversationView = siqConversationView;
    this.siqEmptyStateButtonIcon = siqEmptyStateButtonIcon;
    this.siqEmptyStateIcon = siqEmptyStateIcon;
    this.siqEmptyStateStartchat = siqEmptyStateStartchat;
    this.siqEmptyStateStartchatLayout = siqEmptyStateStartchatLayout;
    this.siqEmptyStateText = siqEmptyStateText;
    this.siqNoInternetLayout = siqNoInternetLayout;
    this.siqNoInternetProgressBar = siqNoInternetProgressBar;
    this.siqParentLayout = siqParentLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqFragmentConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left unattached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqFragmentConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so LayoutInflater can build matching layout params. attachToRoot is
    // false, so the call returns the layout's own root rather than parent, and that root is what
    // bind casts and searches.
    View root = inflater.inflate(R.layout.siq_fragment_conversation, parent, false);
    // Attaching is done here instead, so attachToParent true needs a non-null parent to call
    // addView on.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqFragmentConversationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A failed lookup breaks out of this labelled block to the code after it. Lookups run in order
    // and stop at the first miss, so later views are never checked. For example, if
    // siq_conversation_view is absent, id still holds R.id.siq_conversation_view when the break
    // happens.
    missingId: {
      id = R.id.layout_conversation;
      // findChildViewById searches the views below rootView, skipping rootView itself, and returns
      // null when no child has the id.
      LinearLayout layoutConversation = ViewBindings.findChildViewById(rootView, id);
      if (layoutConversation == null) {
        break missingId;
      }

      id = R.id.siq_conversation_emptystate;
      LinearLayout siqConversationEmptystate = ViewBindings.findChildViewById(rootView, id);
      if (siqConversationEmptystate == null) {
        break missingId;
      }

      id = R.id.siq_conversation_view;
      RecyclerView siqConversationView = ViewBindings.findChildViewById(rootView, id);
      if (siqConversationView == null) {
        break missingId;
      }

      id = R.id.siq_empty_state_button_icon;
      ImageView siqEmptyStateButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqEmptyStateButtonIcon == null) {
        break missingId;
      }

      id = R.id.siq_empty_state_icon;
      ImageView siqEmptyStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqEmptyStateIcon == null) {
        break missingId;
      }

      id = R.id.siq_empty_state_startchat;
      TextView siqEmptyStateStartchat = ViewBindings.findChildViewById(rootView, id);
      if (siqEmptyStateStartchat == null) {
        break missingId;
      }

      id = R.id.siq_empty_state_startchat_layout;
      RelativeLayout siqEmptyStateStartchatLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqEmptyStateStartchatLayout == null) {
        break missingId;
      }

      id = R.id.siq_empty_state_text;
      TextView siqEmptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (siqEmptyStateText == null) {
        break missingId;
      }

      id = R.id.siq_noInternet_layout;
      LinearLayout siqNoInternetLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqNoInternetLayout == null) {
        break missingId;
      }

      id = R.id.siq_noInternet_progressBar;
      ProgressBar siqNoInternetProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (siqNoInternetProgressBar == null) {
        break missingId;
      }

      // The root is not searched for; it is taken as it is and cast. A root that is not a
      // FrameLayout therefore fails here with ClassCastException, not with the missing-view error.
      FrameLayout siqParentLayout = (FrameLayout) rootView;

      // Reached only when all ten lookups returned non-null, which keeps the @NonNull contract of
      // every field.
      return new SiqFragmentConversationBinding((FrameLayout) rootView, layoutConversation,
          siqConversationEmptystate, siqConversationView, siqEmptyStateButtonIcon,
          siqEmptyStateIcon, siqEmptyStateStartchat, siqEmptyStateStartchatLayout,
          siqEmptyStateText, siqNoInternetLayout, siqNoInternetProgressBar, siqParentLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
