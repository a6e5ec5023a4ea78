/*
 * Holds typed references to the seven required views of the settings popup layout. inflate
 * inflates R.layout.settings_popup, optionally attaches it, and passes the root to bind. bind
 * looks the views up by id in a fixed order and builds a binding only when every one is found;
 * otherwise it throws a NullPointerException naming the first id it missed. All fields are final
 * and set once, so a binding never changes after it is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the dashboard's settings popup.
 */
public final class SettingsPopupBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clSettingsPopupRoot;

  @NonNull
  public final TextView tvHeading;

  @NonNull
  public final ImageView settingClose;

  @NonNull
  public final TextView tvMusic;

  @NonNull
  public final ImageView soundButton;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvAdmobConsent;

  /**
   * Private, so instances come only from bind, which has already found every view; none of these
   * fields is ever null.
   */
  private SettingsPopupBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clSettingsPopupRoot, @NonNull TextView tvHeading,
      @NonNull ImageView settingClose, @NonNull TextView tvMusic, @NonNull ImageView soundButton,
      @NonNull TextView tvPrivacy, @NonNull TextView tvAdmobConsent) {
    this.rootView = rootView;
    this.clSettingsPopupRoot = clSettingsPopupRoot;
    this.tvHeading = tvHeading;
    this.settingClose = settingClose;
    this.tvMusic = tvMusic;
    this.soundButton = soundButton;
    this.tvPrivacy = tvPrivacy;
    this.tvAdmobConsent = tvAdmobConsent;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.settings_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs the same lookups whether or not the root was attached.
    return bind(root);
  }

  @NonNull
  public static SettingsPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that was not
    // found; lookups stop at the first miss, in the order written.
    missingId: {
      id = R.id.clSettingsPopupRoot;
      ConstraintLayout clSettingsPopupRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clSettingsPopupRoot == null) {
        break missingId;
      }

      id = R.id.tvHeading;
      TextView tvHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHeading == null) {
        break missingId;
      }

      id = R.id.settingClose;
      ImageView settingClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settingClose == null) {
        break missingId;
      }

      id = R.id.tvMusic;
      TextView tvMusic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMusic == null) {
        break missingId;
      }

      id = R.id.soundButton;
      ImageView soundButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (soundButton == null) {
        break missingId;
      }

      id = R.id.tvPrivacy;
      TextView tvPrivacy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tvAdmobConsent;
      TextView tvAdmobConsent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdmobConsent == null) {
        break missingId;
      }

      // Reached only when all seven views were found; rootView must really be a FrameLayout, or
      // this cast throws ClassCastException.
      return new SettingsPopupBinding((FrameLayout) rootView, clSettingsPopupRoot, tvHeading,
          settingClose, tvMusic, soundButton, tvPrivacy, tvAdmobConsent);
    }
    // getResourceName gives the full package:type/entry form, so the message shows which view is
    // absent, such as an entry ending in /tvPrivacy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
