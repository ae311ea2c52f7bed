/*
 * Holds typed references to the views of the articles widget message. inflate builds the views
 * from the layout resource, and bind then looks up ten child ids one after another. The first id
 * that is not found ends the labelled block, and the method throws with that id's name; otherwise
 * every view goes to the private constructor. The binding only stores references: it sets no text,
 * image, adapter or layout manager on any of them. siqChatCardTypeArticles and the root are the
 * same object.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;

public final class SiqItemMsgWidgetArticlesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView siqArticleWidgetTimetextview;

  /**
   * Handed out as found; no adapter or layout manager is set here, so the caller must attach both
   * before the list can show rows.
   */
  @NonNull
  public final RecyclerView siqChatCardArticlesList;

  @NonNull
  public final LinearLayout siqChatCardArticlesListParent;

  @NonNull
  public final LinearLayout siqChatCardArticlesParent;

  @NonNull
  public final TextView siqChatCardArticlesTitle;

  @NonNull
  public final TextView siqChatCardDescription;

  @NonNull
  public final ImageView siqChatCardImage;

  /**
   * Like siqChatCardArticlesList, this RecyclerView gets no adapter or layout manager from the
   * binding.
   */
  @NonNull
  public final RecyclerView siqChatCardLinksActionlist;

  @NonNull
  public final LinearLayout siqChatCardLinksActionlistParent;

  @NonNull
  public final TextView siqChatCardText;

  @NonNull
  public final ConstraintLayout siqChatCardTypeArticles;

  /**
   * Reached only from bind once all ten lookups have returned non-null views, which keeps every
   * public field non-null.
   */
  private SiqItemMsgWidgetArticlesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView siqArticleWidgetTimetextview,
      @NonNull RecyclerView siqChatCardArticlesList,
      @NonNull LinearLayout siqChatCardArticlesListParent,
      @NonNull LinearLayout siqChatCardArticlesParent, @NonNull TextView siqChatCardArticlesTitle,
      @NonNull TextView siqChatCardDescription, @NonNull ImageView siqChatCardImage,
      @NonNull RecyclerView siqChatCardLinksActionlist,
      @NonNull LinearLayout siqChatCardLinksActionlistParent, @NonNull TextView siqChatCardText,
      @NonNull ConstraintLayout siqChatCardTypeArticles) {
    this.rootView = rootView;
    this.siqArticleWidgetTimetextview = siqArticleWidgetTimetextview;
    this.siqChatCardArticlesList = siqChatCardArticlesList;
    this.siqChatCardArticlesListParent = siqChatCardArticlesListParent;
    this.siqChatCardArticlesParent = siqChatCardArticlesParent;
    this.siqChatCardArticlesTitle = siqChatCardArticlesTitle;
    this.siqChatCardDescription = siqChatCardDescription;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardLinksActionlist = siqChatCardLinksActionlist;
    this.siqChatCardLinksActionlistParent = siqChatCardLinksActionlistParent;
    this.siqChatCardText = siqChatCardText;
    this.siqChatCardTypeArticles = siqChatCardTypeArticles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemMsgWidgetArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container from which to build the root's layout
    // params. The container the view is later added to supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetArticlesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so inflate returns the layout's own root rather than parent.
    // That root is what bind must receive, and it is also why the addView step is separate.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemMsgWidgetArticlesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Each lookup stores its id in id before searching. A break therefore leaves id holding
    // exactly the id that was not found.
    missingId: {
      id = R.id.siq_article_widget_timetextview;
      // findChildViewById searches below rootView, so the root cannot satisfy its own lookup; the
      // root is used directly a few steps later.
      TextView siqArticleWidgetTimetextview = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleWidgetTimetextview == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_articles_list;
      RecyclerView siqChatCardArticlesList = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardArticlesList == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_articles_list_parent;
      LinearLayout siqChatCardArticlesListParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardArticlesListParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_articles_parent;
      LinearLayout siqChatCardArticlesParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardArticlesParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_articles_title;
      TextView siqChatCardArticlesTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardArticlesTitle == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_description;
      TextView siqChatCardDescription = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardDescription == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_image;
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardImage == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_actionlist;
      RecyclerView siqChatCardLinksActionlist = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksActionlist == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_links_actionlist_parent;
      LinearLayout siqChatCardLinksActionlistParent = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardLinksActionlistParent == null) {
        break missingId;
      }

      id = R.id.siq_chat_card_text;
      TextView siqChatCardText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatCardText == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeed. A root of any other type throws
      // ClassCastException here, not the missing-view exception.
      ConstraintLayout siqChatCardTypeArticles = (ConstraintLayout) rootView;

      // rootView is cast again for the root field, so the same object fills both the private root
      // and siqChatCardTypeArticles.
      return new SiqItemMsgWidgetArticlesBinding((ConstraintLayout) rootView,
          siqArticleWidgetTimetextview, siqChatCardArticlesList, siqChatCardArticlesListParent,
          siqChatCardArticlesParent, siqChatCardArticlesTitle, siqChatCardDescription,
          siqChatCardImage, siqChatCardLinksActionlist, siqChatCardLinksActionlistParent,
          siqChatCardText, siqChatCardTypeArticles);
    }
    // Reached only through a break. For example, if siq_chat_card_image is missing, the seven
    // earlier lookups have passed, and the message gives that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
