/*
 * Binds the views of one inflated layout, rooted in a CoordinatorLayout, to typed final fields so
 * callers reach them without repeated lookups. inflate builds the tree from
 * LayoutIds.activityChallengePlay, may attach it to a parent, and then calls bind. bind can also
 * be called directly on a tree that was inflated elsewhere. bind searches the tree for every
 * required id in a fixed order and casts each match to its field's type. It wraps two included
 * subtrees in LoadingBarBinding and ToolbarBinding and passes everything by position to the
 * private constructor. The first id with no match raises a NullPointerException that names it.
 */
package app.databinding;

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

import com.selrivio.selvono.R;
import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

/**
 * Holds one final reference per bound view plus the root. The constructor is private, so instances
 * come only from bind, and the constructor assigns every field exactly once.
 */
public final class ActivityChallengePlayBinding {
  /**
   * This is the same CoordinatorLayout object as coordinatorContent, because bind takes both from
   * the rootView it was given. It is private and read through getRoot.
   */
  @NonNull
  private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

  /**
   * This is a nested binding rather than a view. Its container and ProgressBar are reached as
   * progressLayout.contentLayout and progressLayout.progressBar, and both were checked when
   * LoadingBarBinding.bind ran inside this class's bind.
   */
  @NonNull
  public final LoadingBarBinding progressLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintPanel;

  @NonNull
  public final LinearLayout linearPanel;

  @NonNull
  public final ImageView imageAvatar;

  /**
   * Typed as plain View, so bind accepts any view class under this id without a cast.
   */
  @NonNull
  public final View viewSeparator;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ImageView imageHelp;

  @NonNull
  public final ImageView imageSound;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintContent;

  /**
   * Not looked up by id: bind casts the root itself into this field, so this field and getRoot()
   * return one object.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorContent;

  @NonNull
  public final View viewOverlay;

  @NonNull
  public final RelativeLayout relativeTop;

  @NonNull
  public final ImageView imageCoin;

  @NonNull
  public final ImageView imageStar;

  @NonNull
  public final ImageView imageGem;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final ImageView imageBoard;

  @NonNull
  public final ImageView imageRow;

  @NonNull
  public final ImageView imageRowTwo;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final LinearLayout linearActions;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final ImageView imageTimer;

  @NonNull
  public final ImageView imageTimerBar;

  @NonNull
  public final RelativeLayout relativeScore;

  @NonNull
  public final TextView textScore;

  @NonNull
  public final ImageView imageScoreIcon;

  @NonNull
  public final ImageView imageLevelIcon;

  @NonNull
  public final TextView textLevel;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final FrameLayout frameTray;

  /**
   * This is separate from the ProgressBar inside progressLayout. This one is found under its own
   * id directly in this tree.
   */
  @NonNull
  public final ProgressBar progressGame;

  @NonNull
  public final RelativeLayout relativeTray;

  @NonNull
  public final RelativeLayout relativeFooter;

  @NonNull
  public final RelativeLayout relativeHint;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintMenu;

  @NonNull
  public final RelativeLayout relativeMenu;

  @NonNull
  public final ImageView imageMenuIcon;

  @NonNull
  public final View viewMenuDivider;

  @NonNull
  public final ImageView imageMenuTwo;

  @NonNull
  public final View viewPanelA;

  @NonNull
  public final View viewPanelB;

  @NonNull
  public final ImageView imageMenuSmall;

  @NonNull
  public final View viewPanelC;

  @NonNull
  public final View viewPanelD;

  @NonNull
  public final View viewPanelE;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textFooterA;

  @NonNull
  public final TextView textFooterB;

  /**
   * Declared in the first group of fields but passed as the constructor's last argument, after
   * rewardAdLoader. A new parameter must follow bind's call order, not this field order.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout constraintFooter;

  // The fields below are bound through R.id, the ids the two board screens use.
  @NonNull
  public final ToolbarBinding appOpenAdLoader;

  /**
   * A FrameLayout cast like the others, so a different view class under this id makes bind throw
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout headerPanel;

  @NonNull
  public final LinearLayout footerPanel;

  @NonNull
  public final FrameLayout boardRoot;

  @NonNull
  public final RelativeLayout pieceContainer;

  /**
   * Filled from the view whose id is highlightContainer, not from an id named after this field.
   * Searching the layout for this field's name finds nothing.
   */
  @NonNull
  public final RelativeLayout undoHighlightLayer;

  @NonNull
  public final ImageView canonRed;

  @NonNull
  public final ImageView canonYellow;

  @NonNull
  public final LinearLayout actionPanel;

  /**
   * Required at bind time together with reviewControls, so the layout must contain both containers
   * or bind throws.
   */
  @NonNull
  public final LinearLayout playControls;

  @NonNull
  public final LinearLayout reviewControls;

  @NonNull
  public final ImageView ivReviewPrevious;

  @NonNull
  public final TextView tvMoveCounter;

  @NonNull
  public final ImageView ivReviewNext;

  @NonNull
  public final FrameLayout resultContainer;

  @NonNull
  public final FrameLayout rewardAdLoader;

  private ActivityChallengePlayBinding(
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout rootView,
      @NonNull LoadingBarBinding progressLayout, @NonNull FrameLayout frameContainer,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintPanel,
      @NonNull LinearLayout linearPanel, @NonNull ImageView imageAvatar,
      @NonNull View viewSeparator, @NonNull ImageView imageBack, @NonNull ImageView imageHelp,
      @NonNull ImageView imageSound, @NonNull ImageView imageClose,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintContent,
      @NonNull androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorContent,
      @NonNull View viewOverlay, @NonNull RelativeLayout relativeTop,
      @NonNull ImageView imageCoin, @NonNull ImageView imageStar, @NonNull ImageView imageGem,
      @NonNull ImageView imageBadge, @NonNull ImageView imageBoard, @NonNull ImageView imageRow,
      @NonNull ImageView imageRowTwo, @NonNull LinearLayout linearBottom,
      @NonNull LinearLayout linearActions, @NonNull FrameLayout frameBottom,
      @NonNull ImageView imageTimer, @NonNull ImageView imageTimerBar,
      @NonNull RelativeLayout relativeScore, @NonNull TextView textScore,
      @NonNull ImageView imageScoreIcon, @NonNull ImageView imageLevelIcon,
      @NonNull TextView textLevel, @NonNull ImageView imageLeft, @NonNull ImageView imageRight,
      @NonNull FrameLayout frameTray, @NonNull ProgressBar progressGame,
      @NonNull RelativeLayout relativeTray, @NonNull RelativeLayout relativeFooter,
      @NonNull RelativeLayout relativeHint,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintMenu,
      @NonNull RelativeLayout relativeMenu, @NonNull ImageView imageMenuIcon,
      @NonNull View viewMenuDivider, @NonNull ImageView imageMenuTwo, @NonNull View viewPanelA,
      @NonNull View viewPanelB, @NonNull ImageView imageMenuSmall, @NonNull View viewPanelC,
      @NonNull View viewPanelD, @NonNull View viewPanelE, @NonNull TextView textTitle,
      @NonNull TextView textSubtitle, @NonNull TextView textFooterA,
      @NonNull TextView textFooterB,
      @NonNull ToolbarBinding appOpenAdLoader, @NonNull FrameLayout bannerAdContainer,
      @NonNull LinearLayout topBar, @NonNull LinearLayout headerPanel,
      @NonNull LinearLayout footerPanel, @NonNull FrameLayout boardRoot,
      @NonNull RelativeLayout pieceContainer, @NonNull RelativeLayout undoHighlightLayer,
      @NonNull ImageView canonRed, @NonNull ImageView canonYellow,
      @NonNull LinearLayout actionPanel, @NonNull LinearLayout playControls,
      @NonNull LinearLayout reviewControls, @NonNull ImageView ivReviewPrevious,
      @NonNull TextView tvMoveCounter, @NonNull ImageView ivReviewNext,
      @NonNull FrameLayout resultContainer, @NonNull FrameLayout rewardAdLoader,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout constraintFooter) {
    // Each line fills one final field. The order has no effect, since no assignment reads another
    // field.
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.frameContainer = frameContainer;
    this.constraintPanel = constraintPanel;
    this.linearPanel = linearPanel;
    this.imageAvatar = imageAvatar;
    this.viewSeparator = viewSeparator;
    this.imageBack = imageBack;
    this.imageHelp = imageHelp;
    this.imageSound = imageSound;
    this.imageClose = imageClose;
    this.constraintContent = constraintContent;
    this.coordinatorContent = coordinatorContent;
    this.viewOverlay = viewOverlay;
    this.relativeTop = relativeTop;
    this.imageCoin = imageCoin;
    this.imageStar = imageStar;
    this.imageGem = imageGem;
    this.imageBadge = imageBadge;
    this.imageBoard = imageBoard;
    this.imageRow = imageRow;
    this.imageRowTwo = imageRowTwo;
    this.linearBottom = linearBottom;
    this.linearActions = linearActions;
    this.frameBottom = frameBottom;
    this.imageTimer = imageTimer;
    this.imageTimerBar = imageTimerBar;
    this.relativeScore = relativeScore;
    this.textScore = textScore;
    this.imageScoreIcon = imageScoreIcon;
    this.imageLevelIcon = imageLevelIcon;
    this.textLevel = textLevel;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.frameTray = frameTray;
    this.progressGame = progressGame;
    this.relativeTray = relativeTray;
    this.relativeFooter = relativeFooter;
    this.relativeHint = relativeHint;
    this.constraintMenu = constraintMenu;
    this.relativeMenu = relativeMenu;
    this.imageMenuIcon = imageMenuIcon;
    this.viewMenuDivider = viewMenuDivider;
    this.imageMenuTwo = imageMenuTwo;
    this.viewPanelA = viewPanelA;
    this.viewPanelB = viewPanelB;
    this.imageMenuSmall = imageMenuSmall;
    this.viewPanelC = viewPanelC;
    this.viewPanelD = viewPanelD;
    this.viewPanelE = viewPanelE;
    this.textTitle = textTitle;
    this.textSubtitle = textSubtitle;
    this.textFooterA = textFooterA;
    this.textFooterB = textFooterB;
    this.constraintFooter = constraintFooter;
    // Stores the ToolbarBinding wrapper built in bind, not the raw included view.
    this.appOpenAdLoader = appOpenAdLoader;
    this.bannerAdContainer = bannerAdContainer;
    this.topBar = topBar;
    this.headerPanel = headerPanel;
    this.footerPanel = footerPanel;
    this.boardRoot = boardRoot;
    this.pieceContainer = pieceContainer;
    this.undoHighlightLayer = undoHighlightLayer;
    this.canonRed = canonRed;
    this.canonYellow = canonYellow;
    this.actionPanel = actionPanel;
    this.playControls = playControls;
    this.reviewControls = reviewControls;
    this.ivReviewPrevious = ivReviewPrevious;
    this.tvMoveCounter = tvMoveCounter;
    this.ivReviewNext = ivReviewNext;
    this.resultContainer = resultContainer;
    this.rewardAdLoader = rewardAdLoader;
  }

  /**
   * Returns the root passed to bind. On the inflate paths this is the view built from
   * LayoutIds.activityChallengePlay.
   */
  @NonNull
  public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build LayoutParams for the root's layout_
   * attributes, and the caller must attach the returned root itself.
   */
  @NonNull
  public static ActivityChallengePlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the addView branch is skipped and
    // a null parent is allowed.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. parent must be non-null whenever attachToParent is
   * true, because addView is called on it directly.
   */
  @NonNull
  public static ActivityChallengePlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach. parent only supplies
    // LayoutParams for the root, and the addView below does the attaching, so the returned View is
    // the layout root and not the parent.
    View root = inflater.inflate(LayoutIds.activityChallengePlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if bind throws for a missing view, the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Looks up every required descendant of rootView by id, in a fixed order, and builds the binding
   * only if all are present. A found view of the wrong class makes its cast throw
   * ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static ActivityChallengePlayBinding bind(@NonNull View rootView) {
    // Every view is required; the first missing one leaves the block with its id.
    int id;
    // Labeled block: every failed lookup breaks out of it to the throw below, and the only normal
    // exit is the return at its end.
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the id that failed.
      // For example, if progressLayout is absent, the message names ViewIds.progressLayout.
      id = ViewIds.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // LoadingBarBinding.bind requires this view to be a ConstraintLayout holding a ProgressBar
      // under ViewIds.progressBar. If that child is missing, the error comes from that call and
      // names the inner id, not progressLayout.
      LoadingBarBinding binding_progressLayout = LoadingBarBinding.bind(progressLayout);

      id = ViewIds.frameContainer;
      // findChildViewById returns a View, so each result is cast to the field's type. The null
      // check after the cast still works, because casting null yields null.
      FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ViewIds.constraintPanel;
      // The ConstraintLayout and CoordinatorLayout types are written with full names because they
      // are not imported. The cast type must match the view class the layout uses under this id.
      androidx.constraintlayout.widget.ConstraintLayout constraintPanel = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintPanel == null) {
        break missingId;
      }

      id = ViewIds.linearPanel;
      LinearLayout linearPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearPanel == null) {
        break missingId;
      }

      id = ViewIds.imageAvatar;
      ImageView imageAvatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = ViewIds.viewSeparator;
      // Plain View fields need no cast, so any view class with this id passes.
      View viewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator == null) {
        break missingId;
      }

      id = ViewIds.imageBack;
      ImageView imageBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = ViewIds.imageHelp;
      ImageView imageHelp = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageHelp == null) {
        break missingId;
      }

      id = ViewIds.imageSound;
      ImageView imageSound = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSound == null) {
        break missingId;
      }

      id = ViewIds.imageClose;
      ImageView imageClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      // Looked up as a descendant by id, unlike coordinatorContent just below, which is the root
      // itself.
      id = ViewIds.constraintContent;
      androidx.constraintlayout.widget.ConstraintLayout constraintContent = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintContent == null) {
        break missingId;
      }

      // The root itself, cast rather than looked up. id is not reassigned, so this step cannot
      // reach the throw, and a root that is not a CoordinatorLayout fails here with
      // ClassCastException.
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorContent = (androidx.coordinatorlayout.widget.CoordinatorLayout) rootView;

      id = ViewIds.viewOverlay;
      View viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      id = ViewIds.relativeTop;
      RelativeLayout relativeTop = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeTop == null) {
        break missingId;
      }

      id = ViewIds.imageCoin;
      ImageView imageCoin = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageCoin == null) {
        break missingId;
      }

      id = ViewIds.imageStar;
      ImageView imageStar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageStar == null) {
        break missingId;
      }

      id = ViewIds.imageGem;
      ImageView imageGem = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageGem == null) {
        break missingId;
      }

      id = ViewIds.imageBadge;
      ImageView imageBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBadge == null) {
        break missingId;
      }

      id = ViewIds.imageBoard;
      ImageView imageBoard = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageBoard == null) {
        break missingId;
      }

      id = ViewIds.imageRow;
      ImageView imageRow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRow == null) {
        break missingId;
      }

      id = ViewIds.imageRowTwo;
      ImageView imageRowTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRowTwo == null) {
        break missingId;
      }

      id = ViewIds.linearBottom;
      LinearLayout linearBottom = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = ViewIds.linearActions;
      LinearLayout linearActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearActions == null) {
        break missingId;
      }

      id = ViewIds.frameBottom;
      FrameLayout frameBottom = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = ViewIds.imageTimer;
      ImageView imageTimer = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTimer == null) {
        break missingId;
      }

      id = ViewIds.imageTimerBar;
      ImageView imageTimerBar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTimerBar == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so when several views are missing only the first in the
      // sequence is reported. Fixing that one may reveal the next on the following run.
      id = ViewIds.relativeScore;
      RelativeLayout relativeScore = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeScore == null) {
        break missingId;
      }

      id = ViewIds.textScore;
      // A TextView cast also accepts subclasses such as Button or EditText, since they extend
      // TextView.
      TextView textScore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textScore == null) {
        break missingId;
      }

      id = ViewIds.imageScoreIcon;
      ImageView imageScoreIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageScoreIcon == null) {
        break missingId;
      }

      id = ViewIds.imageLevelIcon;
      ImageView imageLevelIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLevelIcon == null) {
        break missingId;
      }

      id = ViewIds.textLevel;
      TextView textLevel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textLevel == null) {
        break missingId;
      }

      id = ViewIds.imageLeft;
      ImageView imageLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = ViewIds.imageRight;
      ImageView imageRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = ViewIds.frameTray;
      FrameLayout frameTray = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameTray == null) {
        break missingId;
      }

      id = ViewIds.progressGame;
      ProgressBar progressGame = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressGame == null) {
        break missingId;
      }

      id = ViewIds.relativeTray;
      RelativeLayout relativeTray = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeTray == null) {
        break missingId;
      }

      id = ViewIds.relativeFooter;
      RelativeLayout relativeFooter = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeFooter == null) {
        break missingId;
      }

      id = ViewIds.relativeHint;
      RelativeLayout relativeHint = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeHint == null) {
        break missingId;
      }

      // If several descendants share this id, the lookup returns the first one it meets in the
      // tree, and nothing here detects the duplicate.
      id = ViewIds.constraintMenu;
      androidx.constraintlayout.widget.ConstraintLayout constraintMenu = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintMenu == null) {
        break missingId;
      }

      id = ViewIds.relativeMenu;
      RelativeLayout relativeMenu = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeMenu == null) {
        break missingId;
      }

      id = ViewIds.imageMenuIcon;
      ImageView imageMenuIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMenuIcon == null) {
        break missingId;
      }

      id = ViewIds.viewMenuDivider;
      View viewMenuDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewMenuDivider == null) {
        break missingId;
      }

      id = ViewIds.imageMenuTwo;
      ImageView imageMenuTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMenuTwo == null) {
        break missingId;
      }

      id = ViewIds.viewPanelA;
      View viewPanelA = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelA == null) {
        break missingId;
      }

      id = ViewIds.viewPanelB;
      View viewPanelB = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelB == null) {
        break missingId;
      }

      id = ViewIds.imageMenuSmall;
      ImageView imageMenuSmall = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageMenuSmall == null) {
        break missingId;
      }

      id = ViewIds.viewPanelC;
      View viewPanelC = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelC == null) {
        break missingId;
      }

      id = ViewIds.viewPanelD;
      View viewPanelD = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelD == null) {
        break missingId;
      }

      id = ViewIds.viewPanelE;
      View viewPanelE = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelE == null) {
        break missingId;
      }

      id = ViewIds.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = ViewIds.textSubtitle;
      TextView textSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = ViewIds.textFooterA;
      TextView textFooterA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFooterA == null) {
        break missingId;
      }

      id = ViewIds.textFooterB;
      TextView textFooterB = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textFooterB == null) {
        break missingId;
      }

      // This is the last lookup through res.ViewIds. Its result is held until the constructor
      // call, where it is passed after rewardAdLoader.
      id = ViewIds.constraintFooter;
      androidx.constraintlayout.widget.ConstraintLayout constraintFooter = (androidx.constraintlayout.widget.ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintFooter == null) {
        break missingId;
      }

      // From here on, ids come from R.id instead of res.ViewIds. Both are int resource ids,
      // handled the same way by the lookup and by getResourceName on failure.
      id = R.id.appOpenAdLoader;
      View appOpenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appOpenAdLoader == null) {
        break missingId;
      }
      // Wraps the found view in ToolbarBinding. Only the wrapper goes to the constructor; the raw
      // view is not kept.
      ToolbarBinding binding_appOpenAdLoader = ToolbarBinding.bind(appOpenAdLoader);

      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.headerPanel;
      LinearLayout headerPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }

      id = R.id.footerPanel;
      LinearLayout footerPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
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

      // The win line's layer (placePieceView's highlightContainer), which review mode clears.
      id = R.id.highlightContainer;
      RelativeLayout undoHighlightLayer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (undoHighlightLayer == null) {
        break missingId;
      }

      id = R.id.canonRed;
      ImageView canonRed = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (canonRed == null) {
        break missingId;
      }

      id = R.id.canonYellow;
      ImageView canonYellow = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (canonYellow == null) {
        break missingId;
      }

      id = R.id.actionPanel;
      LinearLayout actionPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionPanel == null) {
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

      id = R.id.ivReviewPrevious;
      ImageView ivReviewPrevious = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivReviewPrevious == null) {
        break missingId;
      }

      id = R.id.tvMoveCounter;
      TextView tvMoveCounter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMoveCounter == null) {
        break missingId;
      }

      id = R.id.ivReviewNext;
      ImageView ivReviewNext = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivReviewNext == null) {
        break missingId;
      }

      id = R.id.resultContainer;
      FrameLayout resultContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (resultContainer == null) {
        break missingId;
      }

      // This is the last required lookup. Passing its check means every id in the block matched.
      id = R.id.rewardAdLoader;
      FrameLayout rewardAdLoader = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rewardAdLoader == null) {
        break missingId;
      }

      // Arguments are positional and must mirror the constructor's parameter list. The two
      // binding_ wrappers replace their raw views, and constraintFooter goes last. The root is
      // cast again here, which cannot fail once the coordinatorContent cast has succeeded.
      return new ActivityChallengePlayBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView, binding_progressLayout, frameContainer, constraintPanel, linearPanel, imageAvatar, viewSeparator, imageBack, imageHelp, imageSound, imageClose, constraintContent, coordinatorContent, viewOverlay, relativeTop, imageCoin, imageStar, imageGem, imageBadge, imageBoard, imageRow, imageRowTwo, linearBottom, linearActions, frameBottom, imageTimer, imageTimerBar, relativeScore, textScore, imageScoreIcon, imageLevelIcon, textLevel, imageLeft, imageRight, frameTray, progressGame, relativeTray, relativeFooter, relativeHint, constraintMenu, relativeMenu, imageMenuIcon, viewMenuDivider, imageMenuTwo, viewPanelA, viewPanelB, imageMenuSmall, viewPanelC, viewPanelD, viewPanelE, textTitle, textSubtitle, textFooterA, textFooterB, binding_appOpenAdLoader, bannerAdContainer, topBar, headerPanel, footerPanel, boardRoot, pieceContainer, undoHighlightLayer, canonRed, canonYellow, actionPanel, playControls, reviewControls, ivReviewPrevious, tvMoveCounter, ivReviewNext, resultContainer, rewardAdLoader, constraintFooter);
    }
    // Reached only through a break. getResourceName turns the failed int id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a missing layout view shows up as that type at bind
    // time rather than as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
