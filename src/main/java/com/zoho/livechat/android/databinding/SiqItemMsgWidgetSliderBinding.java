/*
 * Binds the views of the slider message widget layout into one object of final fields, which
 * callers reach through inflate or bind. Both inflate overloads load the layout without letting
 * the inflater attach it, add it to a parent by hand if asked, then hand the root to bind. bind
 * finds each required child under the root in a fixed order and throws a NullPointerException
 * naming the first absent id, so a returned binding never holds a missing view. A Material Slider
 * and a RangeSlider are both required, so the layout must contain each of them.
 */
package com.zoho.livechat.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.zoho.livechat.android.R;

/**
 * The root ConstraintLayout is reachable both as getRoot() and as siqChatCardTypeSlider, and the
 * two refer to the same object; every field is final and set once by the private constructor.
 */
public final class SiqItemMsgWidgetSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View, so any view class may carry this id; bind checks only that it exists.
   */
  @NonNull
  public final View connectorView;

  /**
   * The button is a LinearLayout container and its label is the separate siqChatCardButtonText, so
   * text changes go to the TextView and click handling can go to the container.
   */
  @NonNull
  public final LinearLayout siqChatCardButton;

  @NonNull
  public final TextView siqChatCardButtonText;

  @NonNull
  public final ImageView siqChatCardImage;

  /**
   * The indicator is a RelativeLayout whose text is held in the separate
   * siqChatCardSliderIndicatorText field.
   */
  @NonNull
  public final RelativeLayout siqChatCardSliderIndicator;

  @NonNull
  public final TextView siqChatCardSliderIndicatorText;

  @NonNull
  public final LinearLayout siqChatCardSliderParent;

  /**
   * Not found by id: bind assigns the cast root, so this always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout siqChatCardTypeSlider;

  /**
   * siqRangeSlider and siqSlider are distinct Material components: RangeSlider keeps a list of
   * values and Slider a single value, so callers read and set them through different APIs.
   */
  @NonNull
  public final RangeSlider siqRangeSlider;

  @NonNull
  public final Slider siqSlider;

  /**
   * Start and end labels are plain TextViews separate from both sliders; nothing in this holder
   * ties their text to slider values.
   */
  @NonNull
  public final TextView siqSliderSeekbarEnd;

  @NonNull
  public final TextView siqSliderSeekbarStart;

  @NonNull
  public final TextView siqSliderWidgetTimetextview;

  /**
   * Private, so bind is the only way to get an instance; it copies each reference into its field
   * without checks, relying on bind to have rejected nulls.
   */
  private SiqItemMsgWidgetSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View connectorView, @NonNull LinearLayout siqChatCardButton,
      @NonNull TextView siqChatCardButtonText, @NonNull ImageView siqChatCardImage,
      @NonNull RelativeLayout siqChatCardSliderIndicator,
      @NonNull TextView siqChatCardSliderIndicatorText,
      @NonNull LinearLayout siqChatCardSliderParent,
      @NonNull ConstraintLayout siqChatCardTypeSlider, @NonNull RangeSlider siqRangeSlider,
      @NonNull Slider siqSlider, @NonNull TextView siqSliderSeekbarEnd,
      @NonNull TextView siqSliderSeekbarStart, @NonNull TextView siqSliderWidgetTimetextview) {
    this.rootView = rootView;
    this.connectorView = connectorView;
    this.siqChatCardButton = siqChatCardButton;
    this.siqChatCardButtonText = siqChatCardButtonText;
    this.siqChatCardImage = siqChatCardImage;
    this.siqChatCardSliderIndicator = siqChatCardSliderIndicator;
    this.siqChatCardSliderIndicatorText = siqChatCardSliderIndicatorText;
    this.siqChatCardSliderParent = siqChatCardSliderParent;
    this.siqChatCardTypeSlider = siqChatCardTypeSlider;
    this.siqRangeSlider = siqRangeSlider;
    this.siqSlider = siqSlider;
    this.siqSliderSeekbarEnd = siqSliderSeekbarEnd;
    this.siqSliderSeekbarStart = siqSliderSeekbarStart;
    this.siqSliderWidgetTimetextview = siqSliderWidgetTimetextview;
  }

  /**
   * Covariant override of the ViewBinding method, typed as ConstraintLayout so no cast is needed.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root gets no layout params from a container
   * until the caller adds it somewhere.
   */
  @NonNull
  public static SiqItemMsgWidgetSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiqItemMsgWidgetSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, because that would return the parent rather
    // than the inflated root; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.siq_item_msg_widget_slider, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing child throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any root inflated from this layout, including a reused one; the root must be a
   * ConstraintLayout or the cast inside fails with ClassCastException.
   */
  @NonNull
  public static SiqItemMsgWidgetSliderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // Each failed lookup stores its id and breaks out, so code after the block runs only on
    // failure; with siq_slider and siq_range_slider both missing, siq_range_slider is reported
    // because it is looked up first.
    missingId: {
      View connectorView = ViewBindings.findChildViewById(rootView, R.id.connector_view);
      if (connectorView == null) {
        id = R.id.connector_view;
        break missingId;
      }
      LinearLayout siqChatCardButton = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_button);
      if (siqChatCardButton == null) {
        id = R.id.siq_chat_card_button;
        break missingId;
      }
      TextView siqChatCardButtonText = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_button_text);
      if (siqChatCardButtonText == null) {
        id = R.id.siq_chat_card_button_text;
        break missingId;
      }
      ImageView siqChatCardImage = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_image);
      if (siqChatCardImage == null) {
        id = R.id.siq_chat_card_image;
        break missingId;
      }
      RelativeLayout siqChatCardSliderIndicator = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_slider_indicator);
      if (siqChatCardSliderIndicator == null) {
        id = R.id.siq_chat_card_slider_indicator;
        break missingId;
      }
      TextView siqChatCardSliderIndicatorText = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_slider_indicator_text);
      if (siqChatCardSliderIndicatorText == null) {
        id = R.id.siq_chat_card_slider_indicator_text;
        break missingId;
      }
      LinearLayout siqChatCardSliderParent = ViewBindings.findChildViewById(rootView, R.id.siq_chat_card_slider_parent);
      if (siqChatCardSliderParent == null) {
        id = R.id.siq_chat_card_slider_parent;
        break missingId;
      }
      // This cast happens before the slider lookups, so a wrongly typed root fails here with
      // ClassCastException before any later missing view can be reported.
      ConstraintLayout siqChatCardTypeSlider = (ConstraintLayout) rootView;
      RangeSlider siqRangeSlider = ViewBindings.findChildViewById(rootView, R.id.siq_range_slider);
      if (siqRangeSlider == null) {
        id = R.id.siq_range_slider;
        break missingId;
      }
      Slider siqSlider = ViewBindings.findChildViewById(rootView, R.id.siq_slider);
      if (siqSlider == null) {
        id = R.id.siq_slider;
        break missingId;
      }
      TextView siqSliderSeekbarEnd = ViewBindings.findChildViewById(rootView, R.id.siq_slider_seekbar_end);
      if (siqSliderSeekbarEnd == null) {
        id = R.id.siq_slider_seekbar_end;
        break missingId;
      }
      TextView siqSliderSeekbarStart = ViewBindings.findChildViewById(rootView, R.id.siq_slider_seekbar_start);
      if (siqSliderSeekbarStart == null) {
        id = R.id.siq_slider_seekbar_start;
        break missingId;
      }
      TextView siqSliderWidgetTimetextview = ViewBindings.findChildViewById(rootView, R.id.siq_slider_widget_timetextview);
      if (siqSliderWidgetTimetextview == null) {
        id = R.id.siq_slider_widget_timetextview;
        break missingId;
      }
      return new SiqItemMsgWidgetSliderBinding((ConstraintLayout) rootView, connectorView,
          siqChatCardButton, siqChatCardButtonText, siqChatCardImage, siqChatCardSliderIndicator,
          siqChatCardSliderIndicatorText, siqChatCardSliderParent, siqChatCardTypeSlider,
          siqRangeSlider, siqSlider, siqSliderSeekbarEnd, siqSliderSeekbarStart,
          siqSliderWidgetTimetextview);
    }
    // Converts the numeric id into its package:type/entry resource name, so the message names a
    // view such as siq_slider rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id appears in the message; views later in the order are not checked
    // once one is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
