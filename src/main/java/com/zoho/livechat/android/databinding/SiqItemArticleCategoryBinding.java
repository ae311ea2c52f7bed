/*
 * Binds an article-category list item under a ConstraintLayout root. inflate builds
 * R.layout.siq_item_article_category, and bind resolves seven children: two plain View fields, an
 * ImageView, three MobilistenTextView fields and a LinearLayoutCompat. bind then builds the
 * instance with them. The root is exposed both through getRoot and as siqArticleCategoryParent.
 * Lookups follow the order of the fields, and the first absent child ends binding with a
 * NullPointerException naming its resource.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqItemArticleCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so bind only checks that a view with this id exists, not its class.
   */
  @NonNull
  public final View siqArticleAndSubCategorySeparator;

  @NonNull
  public final View siqArticleAndSubCategorySpacer;

  /**
   * Same object as rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final ConstraintLayout siqArticleCategoryParent;

  @NonNull
  public final ImageView siqArticleOrCategoryIcon;

  @NonNull
  public final MobilistenTextView siqArticlesCount;

  @NonNull
  public final MobilistenTextView siqArticlesSubCategoriesCount;

  @NonNull
  public final MobilistenTextView siqCategoryTitle;

  @NonNull
  public final LinearLayoutCompat siqResourcesCountLayout;

  private SiqItemArticleCategoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull View siqArticleAndSubCategorySeparator,
      @NonNull View siqArticleAndSubCategorySpacer,
      @NonNull ConstraintLayout siqArticleCategoryParent,
      @NonNull ImageView siqArticleOrCategoryIcon, @NonNull MobilistenTextView siqArticlesCount,
      @NonNull MobilistenTextView siqArticlesSubCategoriesCount,
      @NonNull MobilistenTextView siqCategoryTitle,
      @NonNull LinearLayoutCompat siqResourcesCountLayout) {
    this.rootView = rootView;
    this.siqArticleAndSubCategorySeparator = siqArticleAndSubCategorySeparator;
    this.siqArticleAndSubCategorySpacer = siqArticleAndSubCategorySpacer;
    this.siqArticleCategoryParent = siqArticleCategoryParent;
    this.siqArticleOrCategoryIcon = siqArticleOrCategoryIcon;
    this.siqArticlesCount = siqArticlesCount;
    this.siqArticlesSubCategoriesCount = siqArticlesSubCategoriesCount;
    this.siqCategoryTitle = siqCategoryTitle;
    this.siqResourcesCountLayout = siqResourcesCountLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqItemArticleCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemArticleCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the item root itself, which bind casts. Attaching
    // happens only in the next step and then requires a non-null parent.
    View root = inflater.inflate(R.layout.siq_item_article_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqItemArticleCategoryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still names the missing view. For
      // example, an absent spacer leaves id at R.id.siq_article_and_sub_category_spacer, and the
      // five later lookups are skipped.
      id = R.id.siq_article_and_sub_category_separator;
      View siqArticleAndSubCategorySeparator = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleAndSubCategorySeparator == null) {
        break missingId;
      }

      id = R.id.siq_article_and_sub_category_spacer;
      View siqArticleAndSubCategorySpacer = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleAndSubCategorySpacer == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here, before the icon and the counts are searched.
      ConstraintLayout siqArticleCategoryParent = (ConstraintLayout) rootView;

      id = R.id.siq_article_or_category_icon;
      ImageView siqArticleOrCategoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (siqArticleOrCategoryIcon == null) {
        break missingId;
      }

      id = R.id.siq_articles_count;
      MobilistenTextView siqArticlesCount = ViewBindings.findChildViewById(rootView, id);
      if (siqArticlesCount == null) {
        break missingId;
      }

      id = R.id.siq_articles_sub_categories_count;
      // findChildViewById takes its return type from this variable. A view of another class under
      // this id would therefore throw ClassCastException at this assignment.
      MobilistenTextView siqArticlesSubCategoriesCount = ViewBindings.findChildViewById(rootView, id);
      if (siqArticlesSubCategoriesCount == null) {
        break missingId;
      }

      id = R.id.siq_category_title;
      MobilistenTextView siqCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (siqCategoryTitle == null) {
        break missingId;
      }

      id = R.id.siq_resources_count_layout;
      LinearLayoutCompat siqResourcesCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqResourcesCountLayout == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded, so every field given to the constructor is
      // non-null.
      return new SiqItemArticleCategoryBinding((ConstraintLayout) rootView,
          siqArticleAndSubCategorySeparator, siqArticleAndSubCategorySpacer,
          siqArticleCategoryParent, siqArticleOrCategoryIcon, siqArticlesCount,
          siqArticlesSubCategoriesCount, siqCategoryTitle, siqResourcesCountLayout);
    }
    // Converts id into its package:type/name string so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
