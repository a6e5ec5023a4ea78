/*
 * Holds the views of the activity_game_review layout as typed, non-null fields so screen code
 * skips repeated lookups. The one-argument inflate delegates to the three-argument one, which
 * inflates the layout and passes its root to bind. bind resolves every required child in a fixed
 * order, throws naming the first one not found, and builds the instance only when all are present.
 * Instances never change after construction, and getRoot returns the CoordinatorLayout that was
 * inflated.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the two-player board layout, also used to replay a saved game: board, piece layers,
 * turn views, the play and review controls and the result overlay.
 */
public final class ActivityGameReviewBinding {
  /**
   * Kept private and handed out by getRoot, typed as CoordinatorLayout because bind casts the root
   * to it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Not a view but a nested binding, built by ToolbarBinding.bind over the child with this id.
   */
  @NonNull
  public final ToolbarBinding appOpenAdLoader;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final FrameLayout boardRoot;

  @NonNull
  public final RelativeLayout pieceContainer;

  /**
   * Bound from the highlightContainer id rather than a previewLayer id, so layout edits must keep
   * that id.
   */
  @NonNull
  public final RelativeLayout previewLayer;

  @NonNull
  public final ImageView playerOneIndicator;

  @NonNull
  public final ImageView playerTwoIndicator;

  @NonNull
  public final ImageView firstCanon;

  @NonNull
  public final ImageView secondCanon;

  @NonNull
  public final LinearLayout gameControls;

  @NonNull
  public final LinearLayout playControls;

  @NonNull
  public final LinearLayout reviewControls;

  @NonNull
  public final ImageView btnPrevious;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final TextView tvMoveCounter;

  @NonNull
  public final FrameLayout resultOverlay;

  /**
   * Declared as plain View, so bind accepts any view type under this id without a cast.
   */
  @NonNull
  public final View progressOverlay;

  /**
   * Private: bind is the only caller, so an instance never holds a null field.
   */
  private ActivityGameReviewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ToolbarBinding appOpenAdLoader, @NonNull FrameLayout bannerAdContainer,
      @NonNull FrameLayout boardRoot, @NonNull RelativeLayout pieceContainer,
      @NonNull RelativeLayout previewLayer, @NonNull ImageView playerOneIndicator,
      @NonNull ImageView playerTwoIndicator, @NonNull ImageView firstCanon,
      @NonNull ImageView secondCanon, @NonNull LinearLayout gameControls,
      @NonNull LinearLayout playControls, @NonNull LinearLayout reviewControls,
      @NonNull ImageView btnPrevious, @NonNull ImageView btnNext, @NonNull TextView tvMoveCounter,
      @NonNull FrameLayout resultOverlay, @NonNull View progressOverlay) {
    this.rootView = rootView;
    this.appOpenAdLoader = appOpenAdLoader;
    this.bannerAdContainer = bannerAdContainer;
    this.boardRoot = boardRoot;
    this.pieceContainer = pieceContainer;
    this.previewLayer = previewLayer;
    this.playerOneIndicator = playerOneIndicator;
    this.playerTwoIndicator = playerTwoIndicator;
    this.firstCanon = firstCanon;
    this.secondCanon = secondCanon;
    this.gameControls = gameControls;
    this.playControls = playControls;
    this.reviewControls = reviewControls;
    this.btnPrevious = btnPrevious;
    this.btnNext = btnNext;
    this.tvMoveCounter = tvMoveCounter;
    this.resultOverlay = resultOverlay;
    this.progressOverlay = progressOverlay;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * One-argument form: with no parent, the root's layout params are not generated and nothing is
   * attached.
   */
  @NonNull
  public static ActivityGameReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_game_review, parent, false);
    // Attached only after inflating, so bind below sees the same root either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameReviewBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails and the block is left, id still holds
    // that view's id for the error message.
    int id;
    // Labelled block: break missingId jumps past the constructor call to the throw; the label and
    // the String below share a name but live in separate namespaces.
    missingId: {
      id = R.id.appOpenAdLoader;
      // findChildViewById returns null when no view below rootView has this id.
      View appOpenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appOpenAdLoader == null) {
        break missingId;
      }
      // Any exception from ToolbarBinding.bind surfaces here, before the later ids are looked up.
      ToolbarBinding binding_appOpenAdLoader = ToolbarBinding.bind(appOpenAdLoader);

      id = R.id.bannerAdContainer;
      // The cast throws ClassCastException if the view under this id is not a FrameLayout; a null
      // result passes the cast and reaches the check.
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.boardRoot;
      FrameLayout boardRoot = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (boardRoot == null) {
        break missingId;
      }

      id = R.id.pieceContainer;
      RelativeLayout pieceContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (pieceContainer == null) {
        break missingId;
      }

      // The layer the win line is drawn in (placePieceView) is the one a step back previews in and
      // that review mode clears.
      id = R.id.highlightContainer;
      RelativeLayout previewLayer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewLayer == null) {
        break missingId;
      }

      // Checks run in declaration order: with both player indicators absent, the exception names
      // playerOneIndicator, because the first break leaves id at R.id.playerOneIndicator.
      id = R.id.playerOneIndicator;
      ImageView playerOneIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerOneIndicator == null) {
        break missingId;
      }

      id = R.id.playerTwoIndicator;
      ImageView playerTwoIndicator = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerTwoIndicator == null) {
        break missingId;
      }

      id = R.id.firstCanon;
      ImageView firstCanon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstCanon == null) {
        break missingId;
      }

      id = R.id.secondCanon;
      ImageView secondCanon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondCanon == null) {
        break missingId;
      }

      id = R.id.gameControls;
      LinearLayout gameControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (gameControls == null) {
        break missingId;
      }

      id = R.id.playControls;
      LinearLayout playControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (playControls == null) {
        break missingId;
      }

      id = R.id.reviewControls;
      LinearLayout reviewControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (reviewControls == null) {
        break missingId;
      }

      id = R.id.btnPrevious;
      ImageView btnPrevious = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.tvMoveCounter;
      TextView tvMoveCounter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMoveCounter == null) {
        break missingId;
      }

      id = R.id.resultOverlay;
      FrameLayout resultOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (resultOverlay == null) {
        break missingId;
      }

      id = R.id.progressOverlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new ActivityGameReviewBinding((CoordinatorLayout) rootView, binding_appOpenAdLoader,
          bannerAdContainer, boardRoot, pieceContainer, previewLayer, playerOneIndicator,
          playerTwoIndicator, firstCanon, secondCanon, gameControls, playControls, reviewControls,
          btnPrevious, btnNext, tvMoveCounter, resultOverlay, progressOverlay);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the layout
    // id exactly.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means bind either returns a complete binding or fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
