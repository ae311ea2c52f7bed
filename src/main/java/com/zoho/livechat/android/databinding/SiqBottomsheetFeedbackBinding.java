/*
 * Binds the siq_bottomsheet_feedback layout, whose root is a RelativeLayout, to a holder with
 * final references to its feedback views. These are a text field, heading, submit and skip texts,
 * and three rating choices (happy, neutral, sad), each with an image, a text and its own
 * container. The inflate overloads inflate and pass the root to bind, which can also be called
 * directly. bind finds fifteen children by id in a fixed order and reuses the root as
 * siqChatFeedbackParent. The first missing child aborts with a NullPointerException naming it, so
 * a built holder has all sixteen references set.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;

public final class SiqBottomsheetFeedbackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText siqChatFeedbackEdittext;

  @NonNull
  public final TextView siqChatFeedbackHeading;

  @NonNull
  public final LinearLayout siqChatFeedbackLayout;

  /**
   * Not looked up: bind assigns the root itself here, so this and rootView are one view.
   */
  @NonNull
  public final RelativeLayout siqChatFeedbackParent;

  @NonNull
  public final MobilistenTextView siqChatFeedbackSubmitText;

  @NonNull
  public final TextView siqChatRatingSkipText;

  /**
   * The happy choice is spread over three fields (image, container and text), and the neutral and
   * sad choices below follow the same pattern; each has its own id, and bind checks them one by
   * one.
   */
  @NonNull
  public final ImageView siqRatingHappy;

  @NonNull
  public final RelativeLayout siqRatingHappyParent;

  @NonNull
  public final TextView siqRatingHappyText;

  @NonNull
  public final ImageView siqRatingNeutral;

  @NonNull
  public final RelativeLayout siqRatingNeutralParent;

  @NonNull
  public final TextView siqRatingNeutralText;

  @NonNull
  public final LinearLayout siqRatingParent;

  @NonNull
  public final ImageView siqRatingSad;

  @NonNull
  public final RelativeLayout siqRatingSadParent;

  @NonNull
  public final TextView siqRatingSadText;

  /**
   * Private and fed only by bind; argument order matches the field order, so adding a view means
   * changing this signature and the construction in bind together.
   */
  private SiqBottomsheetFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText siqChatFeedbackEdittext, @NonNull TextView siqChatFeedbackHeading,
      @NonNull LinearLayout siqChatFeedbackLayout,
      @NonNull RelativeLayout siqChatFeedbackParent,
      @NonNull MobilistenTextView siqChatFeedbackSubmitText,
      @NonNull TextView siqChatRatingSkipText, @NonNull ImageView siqRatingHappy,
      @NonNull RelativeLayout siqRatingHappyParent, @NonNull TextView siqRatingHappyText,
      @NonNull ImageView siqRatingNeutral, @NonNull RelativeLayout siqRatingNeutralParent,
      @NonNull TextView siqRatingNeutralText, @NonNull LinearLayout siqRatingParent,
      @NonNull ImageView siqRatingSad, @NonNull RelativeLayout siqRatingSadParent,
      @NonNull TextView siqRatingSadText) {
    this.rootView = rootView;
    this.siqChatFeedbackEdittext = siqChatFeedbackEdittext;
    this.siqChatFeedbackHeading = siqChatFeedbackHeading;
    this.siqChatFeedbackLayout = siqChatFeedbackLayout;
    this.siqChatFeedbackParent = siqChatFeedbackParent;
    this.siqChatFeedbackSubmitText = siqChatFeedbackSubmitText;
    this.siqChatRatingSkipText = siqChatRatingSkipText;
    this.siqRatingHappy = siqRatingHappy;
    this.siqRatingHappyParent = siqRatingHappyParent;
    this.siqRatingHappyText = siqRatingHappyText;
    this.siqRatingNeutral = siqRatingNeutral;
    this.siqRatingNeutralParent = siqRatingNeutralParent;
    this.siqRatingNeutralText = siqRatingNeutralText;
    this.siqRatingParent = siqRatingParent;
    this.siqRatingSad = siqRatingSad;
    this.siqRatingSadParent = siqRatingSadParent;
    this.siqRatingSadText = siqRatingSadText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiqBottomsheetFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqBottomsheetFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.siq_bottomsheet_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiqBottomsheetFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes id before searching, so a break leaves id naming the one view that was
    // not found.
    missingId: {
      id = R.id.siq_chat_feedback_edittext;
      // The generic lookup casts to the declared type, so a view with this id but of another class
      // raises ClassCastException instead of the missing-view error.
      EditText siqChatFeedbackEdittext = ViewBindings.findChildViewById(rootView, id);
      if (siqChatFeedbackEdittext == null) {
        break missingId;
      }

      id = R.id.siq_chat_feedback_heading;
      TextView siqChatFeedbackHeading = ViewBindings.findChildViewById(rootView, id);
      if (siqChatFeedbackHeading == null) {
        break missingId;
      }

      id = R.id.siq_chat_feedback_layout;
      LinearLayout siqChatFeedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (siqChatFeedbackLayout == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so it cannot fail as missing; a root that is not a
      // RelativeLayout throws ClassCastException at this point, before the later children are
      // checked.
      RelativeLayout siqChatFeedbackParent = (RelativeLayout) rootView;

      id = R.id.siq_chat_feedback_submit_text;
      MobilistenTextView siqChatFeedbackSubmitText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatFeedbackSubmitText == null) {
        break missingId;
      }

      id = R.id.siq_chat_rating_skip_text;
      TextView siqChatRatingSkipText = ViewBindings.findChildViewById(rootView, id);
      if (siqChatRatingSkipText == null) {
        break missingId;
      }

      // Worked case: if siq_rating_happy is absent, the edittext, heading, layout, submit and skip
      // lookups succeed first, the break fires here, and the remaining nine ids are never
      // searched.
      id = R.id.siq_rating_happy;
      ImageView siqRatingHappy = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingHappy == null) {
        break missingId;
      }

      id = R.id.siq_rating_happy_parent;
      RelativeLayout siqRatingHappyParent = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingHappyParent == null) {
        break missingId;
      }

      id = R.id.siq_rating_happy_text;
      TextView siqRatingHappyText = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingHappyText == null) {
        break missingId;
      }

      id = R.id.siq_rating_neutral;
      ImageView siqRatingNeutral = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingNeutral == null) {
        break missingId;
      }

      id = R.id.siq_rating_neutral_parent;
      RelativeLayout siqRatingNeutralParent = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingNeutralParent == null) {
        break missingId;
      }

      id = R.id.siq_rating_neutral_text;
      TextView siqRatingNeutralText = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingNeutralText == null) {
        break missingId;
      }

      // Found as a child like the others, so a layout where the rating row is the root would fail
      // this lookup.
      id = R.id.siq_rating_parent;
      LinearLayout siqRatingParent = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingParent == null) {
        break missingId;
      }

      id = R.id.siq_rating_sad;
      ImageView siqRatingSad = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingSad == null) {
        break missingId;
      }

      id = R.id.siq_rating_sad_parent;
      RelativeLayout siqRatingSadParent = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingSadParent == null) {
        break missingId;
      }

      id = R.id.siq_rating_sad_text;
      TextView siqRatingSadText = ViewBindings.findChildViewById(rootView, id);
      if (siqRatingSadText == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the root cast here repeats the one already
      // made for siqChatFeedbackParent.
      return new SiqBottomsheetFeedbackBinding((RelativeLayout) rootView, siqChatFeedbackEdittext,
          siqChatFeedbackHeading, siqChatFeedbackLayout, siqChatFeedbackParent,
          siqChatFeedbackSubmitText, siqChatRatingSkipText, siqRatingHappy, siqRatingHappyParent,
          siqRatingHappyText, siqRatingNeutral, siqRatingNeutralParent, siqRatingNeutralText,
          siqRatingParent, siqRatingSad, siqRatingSadParent, siqRatingSadText);
    }
    // id is the last id assigned before the break, e.g. siq_rating_happy in the case traced above;
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
