/*
 * Collects the result_popup layout's seventeen required children into non-null fields under a
 * FrameLayout root. inflate builds the tree and calls bind, which looks the ids up one by one in
 * field order, casting each to its declared widget type. On the first null it leaves the block and
 * throws with that id's resource name. Only when all seventeen are found does it call the private
 * constructor, so a binding never exists with a view absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the result popup of the board screens: the result text and icon, the stars, the
 * action texts and the close button, inside the panel that slides up.
 */
public final class ResultPopupBinding {
  /**
   * The FrameLayout root of the inflated layout, returned by getRoot; it is not one of the
   * looked-up children.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id below the root, so it is a different view from rootView.
   */
  @NonNull
  public final ConstraintLayout clResultPopupRoot;

  @NonNull
  public final ImageView ivResultIcon;

  /**
   * llStars and the three star views are looked up independently; bind does not check that the
   * stars sit inside llStars.
   */
  @NonNull
  public final LinearLayout llStars;

  @NonNull
  public final ImageView ivStarOne;

  @NonNull
  public final ImageView ivStarTwo;

  @NonNull
  public final ImageView ivStarThree;

  /**
   * tvResultText and tvResultPoints are both TextViews; bind checks the text before the points.
   */
  @NonNull
  public final TextView tvResultText;

  @NonNull
  public final TextView tvResultPoints;

  /**
   * The five action texts, from play again to save game, are each required; a layout lacking any
   * of them makes bind throw.
   */
  @NonNull
  public final TextView tvPlayAgainCTA;

  @NonNull
  public final TextView tvNewMatchCTA;

  @NonNull
  public final TextView tvAdvancedOptions;

  @NonNull
  public final TextView tvReviewGame;

  @NonNull
  public final TextView tvViewBoard;

  @NonNull
  public final TextView tvSaveGame;

  /**
   * ivClose and closeButton are separate ids: closeButton is taken as a plain View without a cast,
   * while ivClose must be an ImageView.
   */
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final View closeButton;

  /**
   * The last id checked, so it is named in the error only when every earlier view was found.
   */
  @NonNull
  public final FrameLayout nativeAdContainer;

  /**
   * Receives all seventeen views already resolved and stores them unchanged.
   */
  private ResultPopupBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clResultPopupRoot, @NonNull ImageView ivResultIcon,
      @NonNull LinearLayout llStars, @NonNull ImageView ivStarOne, @NonNull ImageView ivStarTwo,
      @NonNull ImageView ivStarThree, @NonNull TextView tvResultText,
      @NonNull TextView tvResultPoints, @NonNull TextView tvPlayAgainCTA,
      @NonNull TextView tvNewMatchCTA, @NonNull TextView tvAdvancedOptions,
      @NonNull TextView tvReviewGame, @NonNull TextView tvViewBoard, @NonNull TextView tvSaveGame,
      @NonNull ImageView ivClose, @NonNull View closeButton,
      @NonNull FrameLayout nativeAdContainer) {
    this.rootView = rootView;
    this.clResultPopupRoot = clResultPopupRoot;
    this.ivResultIcon = ivResultIcon;
    this.llStars = llStars;
    this.ivStarOne = ivStarOne;
    this.ivStarTwo = ivStarTwo;
    this.ivStarThree = ivStarThree;
    this.tvResultText = tvResultText;
    this.tvResultPoints = tvResultPoints;
    this.tvPlayAgainCTA = tvPlayAgainCTA;
    this.tvNewMatchCTA = tvNewMatchCTA;
    this.tvAdvancedOptions = tvAdvancedOptions;
    this.tvReviewGame = tvReviewGame;
    this.tvViewBoard = tvViewBoard;
    this.tvSaveGame = tvSaveGame;
    this.ivClose = ivClose;
    this.closeButton = closeButton;
    this.nativeAdContainer = nativeAdContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflate with no parent; the caller must add the root to a parent itself.
   */
  @NonNull
  public static ResultPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.result_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultPopupBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup; after a break it holds the id of the view that came
    // back null.
    int id;
    missingId: {
      id = R.id.clResultPopupRoot;
      // A view under this id that is not a ConstraintLayout makes the cast throw
      // ClassCastException rather than break to the error.
      ConstraintLayout clResultPopupRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clResultPopupRoot == null) {
        break missingId;
      }

      id = R.id.ivResultIcon;
      ImageView ivResultIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivResultIcon == null) {
        break missingId;
      }

      id = R.id.llStars;
      LinearLayout llStars = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llStars == null) {
        break missingId;
      }

      // Worked order: if ivStarTwo and tvSaveGame are both absent, the message names ivStarTwo,
      // because its break comes first and id is never advanced to tvSaveGame.
      id = R.id.ivStarOne;
      ImageView ivStarOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStarOne == null) {
        break missingId;
      }

      id = R.id.ivStarTwo;
      ImageView ivStarTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStarTwo == null) {
        break missingId;
      }

      id = R.id.ivStarThree;
      ImageView ivStarThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStarThree == null) {
        break missingId;
      }

      id = R.id.tvResultText;
      TextView tvResultText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvResultText == null) {
        break missingId;
      }

      id = R.id.tvResultPoints;
      TextView tvResultPoints = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvResultPoints == null) {
        break missingId;
      }

      id = R.id.tvPlayAgainCTA;
      TextView tvPlayAgainCTA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlayAgainCTA == null) {
        break missingId;
      }

      id = R.id.tvNewMatchCTA;
      TextView tvNewMatchCTA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNewMatchCTA == null) {
        break missingId;
      }

      id = R.id.tvAdvancedOptions;
      TextView tvAdvancedOptions = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAdvancedOptions == null) {
        break missingId;
      }

      id = R.id.tvReviewGame;
      TextView tvReviewGame = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvReviewGame == null) {
        break missingId;
      }

      id = R.id.tvViewBoard;
      TextView tvViewBoard = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvViewBoard == null) {
        break missingId;
      }

      id = R.id.tvSaveGame;
      TextView tvSaveGame = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSaveGame == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.closeButton;
      // No cast: any view type is accepted under this id.
      View closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.nativeAdContainer;
      FrameLayout nativeAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdContainer == null) {
        break missingId;
      }

      // The root cast assumes a FrameLayout at the top of result_popup.
      return new ResultPopupBinding((FrameLayout) rootView, clResultPopupRoot, ivResultIcon,
          llStars, ivStarOne, ivStarTwo, ivStarThree, tvResultText, tvResultPoints, tvPlayAgainCTA,
          tvNewMatchCTA, tvAdvancedOptions, tvReviewGame, tvViewBoard, tvSaveGame, ivClose,
          closeButton, nativeAdContainer);
    }
    // Maps the leftover id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a partly found popup is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
