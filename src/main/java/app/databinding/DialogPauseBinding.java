/*
 * Binds a layout rooted in a ConstraintLayout that holds both native-ad views from the Google
 * Mobile Ads SDK (NativeAdView, MediaView and their text, image and rating parts) and its own
 * message and button views. inflate builds it from LayoutIds.dialogPause and may attach it. bind
 * finds each required id in order, casting to the field type, and the first id with no match
 * raises a NullPointerException naming it. Several fields are filled from ids with different
 * names, so the mapping in bind shows which layout view each field holds.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.selrivio.selvono.R;
import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class DialogPauseBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final TextView textHeadline;

  @NonNull
  public final ImageView imageIcon;

  /**
   * Typed Button, unlike buttonOk and btnPause, which are typed TextView. The cast in bind decides
   * which view classes the layout may use here.
   */
  @NonNull
  public final Button buttonCta;

  @NonNull
  public final TextView textAdvertiser;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final TextView textBody;

  @NonNull
  public final ImageView imageAdChoices;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintStore;

  /**
   * Not looked up: bind stores the root itself here, so constraintBody and getRoot() are the same
   * object.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintBody;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintFooter;

  @NonNull
  public final TextView textStore;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final View viewFooter;

  @NonNull
  public final TextView textFooter;

  // The dialog's own views, bound through R.id.
  @NonNull
  public final TextView message;

  /**
   * Typed TextView, so the layout may use a TextView or any subclass of it, such as Button, under
   * this id.
   */
  @NonNull
  public final TextView buttonOk;

  @NonNull
  public final TextView btnPause;

  @NonNull
  public final ImageView buttonClose;

  /**
   * Private and positional. message, buttonOk, btnPause and buttonClose come before viewFooter and
   * textFooter, unlike the field order, and bind's call must follow this list exactly.
   */
  private DialogPauseBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull TextView textHeadline, @NonNull ImageView imageIcon, @NonNull Button buttonCta,
      @NonNull TextView textAdvertiser, @NonNull MediaView mediaView,
      @NonNull RatingBar ratingBar, @NonNull View viewDivider, @NonNull TextView textBody,
      @NonNull ImageView imageAdChoices, @NonNull TextView textPrice,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintStore,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintBody,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintFooter,
      @NonNull TextView textStore, @NonNull NativeAdView nativeAdView,
      @NonNull TextView message, @NonNull TextView buttonOk, @NonNull TextView btnPause,
      @NonNull ImageView buttonClose,
      @NonNull View viewFooter, @NonNull TextView textFooter) {
    this.rootView = rootView;
    this.textHeadline = textHeadline;
    this.imageIcon = imageIcon;
    this.buttonCta = buttonCta;
    this.textAdvertiser = textAdvertiser;
    this.mediaView = mediaView;
    this.ratingBar = ratingBar;
    this.viewDivider = viewDivider;
    this.textBody = textBody;
    this.imageAdChoices = imageAdChoices;
    this.textPrice = textPrice;
    this.constraintStore = constraintStore;
    this.constraintBody = constraintBody;
    this.constraintFooter = constraintFooter;
    this.textStore = textStore;
    this.nativeAdView = nativeAdView;
    this.viewFooter = viewFooter;
    this.textFooter = textFooter;
    this.message = message;
    this.buttonOk = buttonOk;
    this.btnPause = btnPause;
    this.buttonClose = buttonClose;
  }

  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies LayoutParams, and the addView below
    // attaches. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.dialogPause, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPauseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.textHeadline;
      TextView textHeadline = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textHeadline == null) {
        break missingId;
      }

      // imageIcon is filled from ViewIds.dialogIcon, not from an id named imageIcon.
      id = ViewIds.dialogIcon;
      ImageView imageIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = ViewIds.buttonCta;
      Button buttonCta = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonCta == null) {
        break missingId;
      }

      id = ViewIds.textAdvertiser;
      TextView textAdvertiser = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textAdvertiser == null) {
        break missingId;
      }

      id = ViewIds.mediaView;
      // MediaView and NativeAdView are Google Mobile Ads SDK classes. These casts require the
      // layout to use those classes, or subclasses of them, under these ids.
      MediaView mediaView = (MediaView) ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = ViewIds.ratingBar;
      RatingBar ratingBar = (RatingBar) ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = ViewIds.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = ViewIds.textBody;
      TextView textBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) {
        break missingId;
      }

      id = ViewIds.imageAdChoices;
      ImageView imageAdChoices = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageAdChoices == null) {
        break missingId;
      }

      id = ViewIds.textPrice;
      TextView textPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = ViewIds.constraintStore;
      androidx.constraintlayout.widget.ConstraintLayout constraintStore = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintStore == null) {
        break missingId;
      }

      // The root is cast into constraintBody. id still holds constraintStore's value here, so this
      // step cannot reach the throw, and a root that is not a ConstraintLayout fails with
      // ClassCastException.
      androidx.constraintlayout.widget.ConstraintLayout constraintBody = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      // constraintFooter is read from ViewIds.constraintAdFooter, an id whose name differs from
      // the field's.
      id = ViewIds.constraintAdFooter;
      androidx.constraintlayout.widget.ConstraintLayout constraintFooter = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintFooter == null) {
        break missingId;
      }

      id = ViewIds.textStore;
      TextView textStore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textStore == null) {
        break missingId;
      }

      id = ViewIds.nativeAdView;
      NativeAdView nativeAdView = (NativeAdView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdView == null) {
        break missingId;
      }

      // viewFooter is read from ViewIds.viewPanelE, the id ActivityChallengePlayBinding uses for
      // its viewPanelE field. Each bind searches only under the rootView it is given.
      id = ViewIds.viewPanelE;
      View viewFooter = ViewBindings.findChildViewById(rootView, id);
      if (viewFooter == null) {
        break missingId;
      }

      id = ViewIds.textFooter;
      TextView textFooter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFooter == null) {
        break missingId;
      }

      // Ids switch from res.ViewIds to R.id for the four dialog views. The failure message
      // resolves either kind the same way.
      id = R.id.message;
      TextView message = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      TextView buttonOk = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.btnPause;
      TextView btnPause = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      ImageView buttonClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // The root appears twice in effect, once cast as rootView and once as constraintBody, both
      // the same object. Argument order follows the constructor, not the fields.
      return new DialogPauseBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, textHeadline, imageIcon, buttonCta, textAdvertiser, mediaView, ratingBar, viewDivider, textBody, imageAdChoices, textPrice, constraintStore, constraintBody, constraintFooter, textStore, nativeAdView, message, buttonOk, btnPause, buttonClose, viewFooter, textFooter);
    }
    // Reached only on a break, with id holding the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
