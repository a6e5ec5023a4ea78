/*
 * Maps the views of the coordinator-screen layout onto typed final fields, so callers reach each
 * widget as a field of one object. inflate builds the hierarchy from LayoutIds.coordinatorScreen,
 * adds it to a parent when asked, and in both overloads hands it to bind. bind looks up the
 * required IDs one after another in a fixed order and casts each result to its field type. It
 * calls the private constructor only when all of them are present. The first missing ID becomes
 * the text of a NullPointerException, and a view of the wrong class fails with a
 * ClassCastException. The root is stored twice, and toolbar holds a nested ToolbarBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.selrivio.selvono.R;
import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

/** View binding for the coordinator screen. */
public final class CoordinatorScreenBinding {
  /**
   * Holds the view passed to bind, cast to CoordinatorLayout. rootLayout holds the same object.
   */
  private final CoordinatorLayout root;

  /** Toolbar bindings. */
  @NonNull
  public final ToolbarBinding toolbar;

  /** Main container. */
  @NonNull
  public final FrameLayout container;

  /** Main content container. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /** Bottom bar container. */
  @NonNull
  public final LinearLayout bottomBar;

  /** Bottom bar logo. */
  @NonNull
  public final ImageView logoImage;

  /** Divider view. */
  @NonNull
  public final View divider;

  /** Back button. */
  @NonNull
  public final ImageView backButton;

  /** Search icon. */
  @NonNull
  public final ImageView searchIcon;

  /** Title text. */
  @NonNull
  public final TextView titleText;

  /** Close icon. */
  @NonNull
  public final ImageView closeIcon;

  /** Menu icon. */
  @NonNull
  public final ImageView menuIcon;

  /** More button. */
  @NonNull
  public final ImageButton moreButton;

  /** Header container. */
  @NonNull
  public final RelativeLayout headerLayout;

  /** Clear button. */
  @NonNull
  public final ImageButton clearButton;

  /** Search input. */
  @NonNull
  public final EditText searchInput;

  /** Filter layout container. */
  @NonNull
  public final ConstraintLayout filterLayout;

  /** Filter divider container. */
  @NonNull
  public final ConstraintLayout filterDivider;

  /** Sort icon container. */
  @NonNull
  public final ConstraintLayout sortIcon;

  /** Root coordinator layout. */
  @NonNull
  public final CoordinatorLayout rootLayout;

  /** Footer divider view. */
  @NonNull
  public final View footerDivider;

  /** Guideline helper. */
  @NonNull
  public final Guideline guideline;

  /** Action bar container. */
  @NonNull
  public final RelativeLayout actionBar;

  /** Action icon one. */
  @NonNull
  public final ImageView actionIconOne;

  /** Action icon two. */
  @NonNull
  public final ImageView actionIconTwo;

  /** Action icon three. */
  @NonNull
  public final ImageView actionIconThree;

  /** Status icon A. */
  @NonNull
  public final ImageView statusIconA;

  /** Status icon B. */
  @NonNull
  public final ImageView statusIconB;

  /** Status icon C. */
  @NonNull
  public final ImageView statusIconC;

  /** Status icon D. */
  @NonNull
  public final ImageView statusIconD;

  /** Status icon E. */
  @NonNull
  public final ImageView statusIconE;

  /** Status icon F. */
  @NonNull
  public final ImageView statusIconF;

  /** Section one. */
  @NonNull
  public final LinearLayout sectionOne;

  /** Section two. */
  @NonNull
  public final LinearLayout sectionTwo;

  /** Section three. */
  @NonNull
  public final LinearLayout sectionThree;

  /** Overlay layout container. */
  @NonNull
  public final FrameLayout overlayLayout;

  /** Overlay icon A. */
  @NonNull
  public final ImageView overlayIconA;

  /** Overlay icon B. */
  @NonNull
  public final ImageView overlayIconB;

  /** Overlay icon C. */
  @NonNull
  public final ImageView overlayIconC;

  /** Card layout container. */
  @NonNull
  public final RelativeLayout cardLayout;

  /** Card title. */
  @NonNull
  public final TextView cardTitle;

  /** Card icon A. */
  @NonNull
  public final ImageView cardIconA;

  /** Card subtitle. */
  @NonNull
  public final TextView cardSubtitle;

  /** Card icon B. */
  @NonNull
  public final ImageView cardIconB;

  /** Card caption. */
  @NonNull
  public final TextView cardCaption;

  /** Card icon C. */
  @NonNull
  public final ImageView cardIconC;

  /** Card footer text. */
  @NonNull
  public final TextView cardFooter;

  /** Card footer icon. */
  @NonNull
  public final ImageView cardIconD;

  /** Badge container. */
  @NonNull
  public final FrameLayout badgeLayout;

  /** Item container A. */
  @NonNull
  public final RelativeLayout itemLayoutA;

  /** Item container B. */
  @NonNull
  public final RelativeLayout itemLayoutB;

  /** Item container C. */
  @NonNull
  public final RelativeLayout itemLayoutC;

  /** Footer layout container. */
  @NonNull
  public final ConstraintLayout footerLayout;

  /** Footer icon. */
  @NonNull
  public final ImageView footerIcon;

  /** Footer divider top. */
  @NonNull
  public final View footerDividerTop;

  /** Footer badge. */
  @NonNull
  public final ImageView footerBadge;

  /** Indicator view A. */
  @NonNull
  public final View indicatorA;

  /** Indicator view B. */
  @NonNull
  public final View indicatorB;

  /** Indicator icon. */
  @NonNull
  public final ImageView indicatorIcon;

  /** Indicator view C. */
  @NonNull
  public final View indicatorC;

  /** Indicator view D. */
  @NonNull
  public final View indicatorD;

  /** Indicator view E. */
  @NonNull
  public final View indicatorE;

  /** Label one. */
  @NonNull
  public final TextView labelOne;

  /** Label two. */
  @NonNull
  public final TextView labelTwo;

  /** Label three. */
  @NonNull
  public final TextView labelThree;

  /** Label four. */
  @NonNull
  public final TextView labelFour;

  /** Bottom panel container. */
  @NonNull
  public final ConstraintLayout bottomPanel;

  /** Bottom action bar. */
  @NonNull
  public final RelativeLayout bottomActions;

  // The game views below are bound through R.id; chatMessages is the list under
  // R.id.chatMessageList, which OnlineGamePlayActivity also clears by that id.
  @NonNull
  public final FrameLayout boardRoot;

  /**
   * Looked up under R.id.gameControls as the second of the eight R.id checks in bind, right after
   * boardRoot. The element there must be a LinearLayout or a subclass of it. Any other ViewGroup
   * type passes the null check and then throws ClassCastException at the cast.
   */
  @NonNull
  public final LinearLayout gameControls;

  /**
   * Checked directly after gameControls, so a layout missing both reports only R.id.gameControls.
   * Like every public field here, this one is final and assigned once by the constructor, so it
   * refers to the same view for the life of the binding.
   */
  @NonNull
  public final LinearLayout reviewControls;

  /**
   * Typed as ImageView rather than ImageButton, so the layout may declare either a plain ImageView
   * or an ImageButton under R.id.previousMoveButton. Both pass the cast because ImageButton
   * extends ImageView, unlike moreButton and clearButton, which accept only ImageButton.
   */
  @NonNull
  public final ImageView previousMoveButton;

  /**
   * Cast to TextView, so a TextView subclass such as EditText or Button under R.id.tvMoveCounter
   * is also accepted. It is the fifth of the eight R.id checks and sits between the two move
   * buttons in lookup order.
   */
  @NonNull
  public final TextView tvMoveCounter;

  /**
   * Checked after previousMoveButton and tvMoveCounter. For example, if a layout lacks both move
   * buttons, the lookup stops at previousMoveButton, the exception names that ID, and
   * nextMoveButton is never searched for.
   */
  @NonNull
  public final ImageView nextMoveButton;

  /**
   * When this view is absent, the exception text carries the resource entry chatMessageList. The
   * field name chatMessages never appears in it, so a search for the field name in a crash message
   * finds nothing.
   */
  @NonNull
  public final LinearLayout chatMessages;

  /**
   * Looked up last of all in bind. A layout that lacks only this container still passes every
   * earlier check and then fails as a whole, and no partially filled binding is ever returned.
   * RecyclerScreenBinding also requires a FrameLayout under R.id.bannerAdContainer.
   */
  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * Private, so bind is the only source of instances and every instance has passed all of bind's
   * checks. The parameter order differs from the field order: bottomPanel and bottomActions come
   * last, after the eight R.id views, although their fields are declared before them. Many
   * neighbouring parameters share a type, such as the runs of ImageView and TextView, so two
   * swapped arguments in bind would still compile and would put the wrong views in those fields.
   */
  private CoordinatorScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull ToolbarBinding toolbar,
      @NonNull FrameLayout container, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout bottomBar, @NonNull ImageView logoImage, @NonNull View divider,
      @NonNull ImageView backButton, @NonNull ImageView searchIcon, @NonNull TextView titleText,
      @NonNull ImageView closeIcon, @NonNull ImageView menuIcon, @NonNull ImageButton moreButton,
      @NonNull RelativeLayout headerLayout, @NonNull ImageButton clearButton,
      @NonNull EditText searchInput, @NonNull ConstraintLayout filterLayout,
      @NonNull ConstraintLayout filterDivider, @NonNull ConstraintLayout sortIcon,
      @NonNull CoordinatorLayout rootLayout, @NonNull View footerDivider,
      @NonNull Guideline guideline, @NonNull RelativeLayout actionBar, @NonNull ImageView actionIconOne,
      @NonNull ImageView actionIconTwo, @NonNull ImageView actionIconThree, @NonNull ImageView statusIconA,
      @NonNull ImageView statusIconB, @NonNull ImageView statusIconC, @NonNull ImageView statusIconD,
      @NonNull ImageView statusIconE, @NonNull ImageView statusIconF, @NonNull LinearLayout sectionOne,
      @NonNull LinearLayout sectionTwo, @NonNull LinearLayout sectionThree,
      @NonNull FrameLayout overlayLayout, @NonNull ImageView overlayIconA,
      @NonNull ImageView overlayIconB, @NonNull ImageView overlayIconC,
      @NonNull RelativeLayout cardLayout, @NonNull TextView cardTitle, @NonNull ImageView cardIconA,
      @NonNull TextView cardSubtitle, @NonNull ImageView cardIconB, @NonNull TextView cardCaption,
      @NonNull ImageView cardIconC, @NonNull TextView cardFooter, @NonNull ImageView cardIconD,
      @NonNull FrameLayout badgeLayout, @NonNull RelativeLayout itemLayoutA,
      @NonNull RelativeLayout itemLayoutB, @NonNull RelativeLayout itemLayoutC,
      @NonNull ConstraintLayout footerLayout, @NonNull ImageView footerIcon,
      @NonNull View footerDividerTop, @NonNull ImageView footerBadge, @NonNull View indicatorA,
      @NonNull View indicatorB, @NonNull ImageView indicatorIcon, @NonNull View indicatorC,
      @NonNull View indicatorD, @NonNull View indicatorE, @NonNull TextView labelOne,
      @NonNull TextView labelTwo, @NonNull TextView labelThree, @NonNull TextView labelFour,
      @NonNull FrameLayout boardRoot, @NonNull LinearLayout gameControls,
      @NonNull LinearLayout reviewControls, @NonNull ImageView previousMoveButton,
      @NonNull TextView tvMoveCounter, @NonNull ImageView nextMoveButton,
      @NonNull LinearLayout chatMessages, @NonNull FrameLayout bannerAdContainer,
      @NonNull ConstraintLayout bottomPanel, @NonNull RelativeLayout bottomActions) {
    // Plain assignments with no checks; the non-null guarantee comes entirely from bind.
    this.root = rootView;
    // Receives the ToolbarBinding built in bind, not the toolbar View, so the toolbar's own
    // children are reached through that nested binding.
    this.toolbar = toolbar;
    this.container = container;
    // A descendant found by ID in bind and never the root itself, so it is a different object from
    // root and rootLayout.
    this.contentLayout = contentLayout;
    this.bottomBar = bottomBar;
    this.logoImage = logoImage;
    this.divider = divider;
    this.backButton = backButton;
    this.searchIcon = searchIcon;
    this.titleText = titleText;
    this.closeIcon = closeIcon;
    this.menuIcon = menuIcon;
    // moreButton and clearButton keep their ImageButton type in the fields, so callers can use
    // ImageButton members without a further cast.
    this.moreButton = moreButton;
    this.headerLayout = headerLayout;
    this.clearButton = clearButton;
    // Typed EditText, so members of EditText, such as getText returning an Editable, are available
    // to callers without a cast.
    this.searchInput = searchInput;
    this.filterLayout = filterLayout;
    this.filterDivider = filterDivider;
    this.sortIcon = sortIcon;
    // Same object as root; bind passes the cast rootView here rather than the result of a findChildViewById
    // call.
    this.rootLayout = rootLayout;
    // Declared as plain View, so code using it can rely only on View methods. The layout may place
    // any widget class under this ID.
    this.footerDivider = footerDivider;
    this.guideline = guideline;
    this.actionBar = actionBar;
    this.actionIconOne = actionIconOne;
    this.actionIconTwo = actionIconTwo;
    this.actionIconThree = actionIconThree;
    this.statusIconA = statusIconA;
    this.statusIconB = statusIconB;
    this.statusIconC = statusIconC;
    this.statusIconD = statusIconD;
    this.statusIconE = statusIconE;
    this.statusIconF = statusIconF;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.overlayLayout = overlayLayout;
    this.overlayIconA = overlayIconA;
    this.overlayIconB = overlayIconB;
    this.overlayIconC = overlayIconC;
    this.cardLayout = cardLayout;
    this.cardTitle = cardTitle;
    this.cardIconA = cardIconA;
    this.cardSubtitle = cardSubtitle;
    this.cardIconB = cardIconB;
    this.cardCaption = cardCaption;
    this.cardIconC = cardIconC;
    this.cardFooter = cardFooter;
    this.cardIconD = cardIconD;
    this.badgeLayout = badgeLayout;
    this.itemLayoutA = itemLayoutA;
    this.itemLayoutB = itemLayoutB;
    this.itemLayoutC = itemLayoutC;
    this.footerLayout = footerLayout;
    this.footerIcon = footerIcon;
    this.footerDividerTop = footerDividerTop;
    this.footerBadge = footerBadge;
    this.indicatorA = indicatorA;
    this.indicatorB = indicatorB;
    this.indicatorIcon = indicatorIcon;
    this.indicatorC = indicatorC;
    this.indicatorD = indicatorD;
    this.indicatorE = indicatorE;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    // bottomPanel and bottomActions are assigned from the last two constructor arguments. In
    // bind's call the eight R.id views come just before them, so this pairing depends on the
    // constructor's parameter order, not on the order in which the fields are declared.
    this.bottomPanel = bottomPanel;
    this.bottomActions = bottomActions;
    // The eight views from the R.id lookups are stored here. Each one was checked inside bind's
    // labelled newViews block, after all the ViewIds lookups.
    this.boardRoot = boardRoot;
    this.gameControls = gameControls;
    this.reviewControls = reviewControls;
    this.previousMoveButton = previousMoveButton;
    this.tvMoveCounter = tvMoveCounter;
    this.nextMoveButton = nextMoveButton;
    this.chatMessages = chatMessages;
    this.bannerAdContainer = bannerAdContainer;
  }

  /**
   * Returns the exact view handed to bind, the same instance as rootLayout.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    // No lookup happens here. The constructor set root once, so every call returns the same
    // CoordinatorLayout for the life of the binding.
    return root;
  }

  /**
   * Inflates with no parent and no attach. With a null parent the inflater has no container to
   * build LayoutParams from, so layout_* attributes on the layout's root element are ignored.
   */
  @NonNull
  public static CoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach; the returned root has no parent.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, parent.addView throws a NullPointerException after inflation has already happened.
   */
  @NonNull
  public static CoordinatorScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching. With true, the inflater would return parent instead of
    // the new layout root, so bind would receive the parent and the CoordinatorLayout cast would
    // fail. parent is used here only to supply LayoutParams for the root element.
    View root = inflater.inflate(LayoutIds.coordinatorScreen, parent, false);
    // Attaching happens before bind runs. If bind then throws for a missing view, the new root
    // stays added to parent although no binding is returned. When this branch is skipped, the
    // caller must add getRoot() to a container itself.
    if (attachToParent) {
      // The freshly inflated view has no parent yet, because the inflater was told not to attach
      // it. So addView does not hit the IllegalStateException raised for a child that already has
      // a parent.
      parent.addView(root);
    }
    // Every inflate goes through bind's checks, so a layout lacking any required ID fails here.
    return bind(root);
  }

  /**
   * Builds the binding from an already inflated hierarchy. Each result of findChildViewById for a required ID
   * is checked for null in a fixed order. The first null skips every later check and falls through
   * to the exception at the end, so the message names only the first missing ID even when several
   * are absent. A view whose layout type differs from the declared field type fails sooner, with a
   * ClassCastException from its cast, and never reaches that message. rootView itself must be a
   * CoordinatorLayout.
   */
  @NonNull
  public static CoordinatorScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the check currently being made. It is assigned before each findChildViewById call so
    // that, when that call returns null, control leaves the nesting with id still naming that
    // view. Moving an assignment after its call would report the previous view's ID instead.
    int id;
    {
      // The bare block limits the view locals to the success path; only id and rootView reach the
      // failure code after it. The toolbar is checked first, so a missing toolbar is reported
      // ahead of anything else.
      id = ViewIds.toolbar;
      // Kept as a plain View and not stored itself; the toolbar field holds the binding built from
      // it.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      // When this test fails, none of the nested blocks run and ToolbarBinding.bind is never
      // called. Control goes straight to the failure code with id still equal to ViewIds.toolbar.
      if (toolbar != null) {
        // Runs before every other check below. An exception thrown from ToolbarBinding.bind
        // propagates out of this method unchanged and is not turned into the "Missing required
        // view" message.
        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
        // findChildViewById from androidx.viewbinding searches the views below rootView and never
        // matches rootView itself, which is why the root is taken by a cast rather than by a
        // lookup. If several descendants share one ID, only one of them is returned and bound, and
        // the rest are ignored.
        id = ViewIds.container;
        // Each cast requires the view under that ID to be exactly the declared class or a
        // subclass. Changing a widget's type in the layout without updating both the cast and the
        // field type gives a ClassCastException when bind runs.
        FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        // No if in this chain has an else branch. A failed test simply skips its own block and all
        // blocks nested in it, so every failure unwinds through the closing braces to the one
        // shared throw at the end.
        if (container != null) {
          id = ViewIds.contentLayout;
          // Found by ID below the root, so a layout must contain a separate ConstraintLayout under
          // this ID. The root itself is taken later as rootLayout, after the sortIcon check.
          ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
          if (contentLayout != null) {
            // For example, if bottomBar and titleText are both absent, bottomBar is the fourth
            // lookup and titleText the ninth. The chain ends at the fourth, and the message names
            // only bottomBar.
            id = ViewIds.bottomBar;
            LinearLayout bottomBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar != null) {
              id = ViewIds.logoImage;
              ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
              if (logoImage != null) {
                id = ViewIds.divider;
                // divider, footerDivider, footerDividerTop and indicatorA to indicatorE are
                // declared as plain View. Any widget type is accepted under these IDs, so only the
                // null check can fail for them.
                View divider = ViewBindings.findChildViewById(rootView, id);
                // divider only needs to exist. A view of any class satisfies both the plain View
                // type and this null test.
                if (divider != null) {
                  // backButton accepts an ImageView or an ImageButton. moreButton and clearButton
                  // further down accept only ImageButton.
                  id = ViewIds.backButton;
                  ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                  if (backButton != null) {
                    id = ViewIds.searchIcon;
                    ImageView searchIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (searchIcon != null) {
                      id = ViewIds.titleText;
                      // Like every TextView cast in this method, this accepts any TextView
                      // subclass. Only the null test and a non-TextView element can stop the chain
                      // here.
                      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                      if (titleText != null) {
                        id = ViewIds.closeIcon;
                        ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (closeIcon != null) {
                          id = ViewIds.menuIcon;
                          ImageView menuIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                          if (menuIcon != null) {
                            id = ViewIds.moreButton;
                            // moreButton and clearButton are cast to ImageButton, not ImageView.
                            // ImageButton extends ImageView, so the layout element must be an
                            // ImageButton or a subclass; a plain ImageView under this ID fails the
                            // cast.
                            ImageButton moreButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                            // Casting null never throws, so a missing view passes its cast as null
                            // and is caught by this test. A view of the wrong class never reaches
                            // this test, because its cast has already thrown.
                            if (moreButton != null) {
                              id = ViewIds.headerLayout;
                              RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                              if (headerLayout != null) {
                                // clearButton is looked up after headerLayout, so a layout missing
                                // both reports headerLayout.
                                id = ViewIds.clearButton;
                                ImageButton clearButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                                if (clearButton != null) {
                                  id = ViewIds.searchInput;
                                  // Cast to EditText; a plain TextView under this ID would pass
                                  // the null check and then fail the cast.
                                  EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
                                  // searchInput is the fifteenth lookup and guideline the
                                  // twentieth. A layout missing both stops here and reports
                                  // searchInput, so guideline's absence only shows up after
                                  // searchInput is restored.
                                  if (searchInput != null) {
                                    id = ViewIds.filterLayout;
                                    ConstraintLayout filterLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                    if (filterLayout != null) {
                                      // The elements under filterDivider and sortIcon are cast to
                                      // ConstraintLayout, so the layout must declare
                                      // ConstraintLayout containers, or subclasses of it, under
                                      // these IDs.
                                      id = ViewIds.filterDivider;
                                      ConstraintLayout filterDivider = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                      if (filterDivider != null) {
                                        id = ViewIds.sortIcon;
                                        ConstraintLayout sortIcon = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                        // sortIcon is the eighteenth lookup and the last one
                                        // before the root cast. A layout whose root is not a
                                        // CoordinatorLayout but which also lacks one of the first
                                        // eighteen views reports that missing view instead of the
                                        // cast failure.
                                        if (sortIcon != null) {
                                          // No findChildViewById call and no id update here: the root itself
                                          // is reused, so this step can never produce the
                                          // missing-view message. If rootView is not a
                                          // CoordinatorLayout, the cast throws ClassCastException
                                          // at this point, after all earlier checks have already
                                          // run. This object is identical to the one stored as
                                          // root.
                                          CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
                                          // Later lookups still start from rootView. rootLayout is
                                          // only the root under its more specific type and does
                                          // not change where the searches begin.
                                          id = ViewIds.footerDivider;
                                          View footerDivider = ViewBindings.findChildViewById(rootView, id);
                                          if (footerDivider != null) {
                                            id = ViewIds.guideline;
                                            // The element under this ID must be a ConstraintLayout
                                            // Guideline for the cast to succeed.
                                            Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                            if (guideline != null) {
                                              // actionBar and then actionIconOne, Two and Three
                                              // follow in that order. When several are absent, the
                                              // first of them in this order is the one reported.
                                              id = ViewIds.actionBar;
                                              RelativeLayout actionBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                              if (actionBar != null) {
                                                id = ViewIds.actionIconOne;
                                                ImageView actionIconOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (actionIconOne != null) {
                                                  id = ViewIds.actionIconTwo;
                                                  ImageView actionIconTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                  if (actionIconTwo != null) {
                                                    id = ViewIds.actionIconThree;
                                                    ImageView actionIconThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (actionIconThree != null) {
                                                      // statusIconA to statusIconF are six consecutive
                                                      // ImageView checks, lookups twenty-five to thirty.
                                                      // Because they share one type, swapping IDs among
                                                      // them in the layout still passes bind but puts a
                                                      // different view in each field.
                                                      id = ViewIds.statusIconA;
                                                      ImageView statusIconA = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                      if (statusIconA != null) {
                                                        id = ViewIds.statusIconB;
                                                        ImageView statusIconB = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (statusIconB != null) {
                                                          id = ViewIds.statusIconC;
                                                          ImageView statusIconC = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                          if (statusIconC != null) {
                                                            id = ViewIds.statusIconD;
                                                            ImageView statusIconD = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                            if (statusIconD != null) {
                                                              id = ViewIds.statusIconE;
                                                              ImageView statusIconE = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                              if (statusIconE != null) {
                                                                id = ViewIds.statusIconF;
                                                                ImageView statusIconF = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                if (statusIconF != null) {
                                                                  // sectionOne, sectionTwo and sectionThree must each
                                                                  // be a LinearLayout or subclass. A missing one is
                                                                  // reported before anything from the overlay group
                                                                  // that follows.
                                                                  id = ViewIds.sectionOne;
                                                                  LinearLayout sectionOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                  if (sectionOne != null) {
                                                                    id = ViewIds.sectionTwo;
                                                                    LinearLayout sectionTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                    if (sectionTwo != null) {
                                                                      id = ViewIds.sectionThree;
                                                                      LinearLayout sectionThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                      if (sectionThree != null) {
                                                                        // overlayLayout must be a FrameLayout, and the three
                                                                        // overlay icons after it are ImageView checks in the
                                                                        // order A, B, C.
                                                                        id = ViewIds.overlayLayout;
                                                                        FrameLayout overlayLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (overlayLayout != null) {
                                                                          id = ViewIds.overlayIconA;
                                                                          ImageView overlayIconA = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                          if (overlayIconA != null) {
                                                                            id = ViewIds.overlayIconB;
                                                                            ImageView overlayIconB = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (overlayIconB != null) {
                                                                              id = ViewIds.overlayIconC;
                                                                              ImageView overlayIconC = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                              if (overlayIconC != null) {
                                                                                // The card checks alternate between TextView and
                                                                                // ImageView from cardTitle to cardIconD. If a card
                                                                                // text and a card icon swap IDs in the layout, bind
                                                                                // fails with a ClassCastException at the first
                                                                                // swapped cast, not with the missing-view message.
                                                                                id = ViewIds.cardLayout;
                                                                                RelativeLayout cardLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                if (cardLayout != null) {
                                                                                  id = ViewIds.cardTitle;
                                                                                  TextView cardTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                  if (cardTitle != null) {
                                                                                    id = ViewIds.cardIconA;
                                                                                    ImageView cardIconA = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (cardIconA != null) {
                                                                                      id = ViewIds.cardSubtitle;
                                                                                      TextView cardSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                      if (cardSubtitle != null) {
                                                                                        id = ViewIds.cardIconB;
                                                                                        ImageView cardIconB = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (cardIconB != null) {
                                                                                          id = ViewIds.cardCaption;
                                                                                          TextView cardCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                          if (cardCaption != null) {
                                                                                            id = ViewIds.cardIconC;
                                                                                            ImageView cardIconC = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (cardIconC != null) {
                                                                                              id = ViewIds.cardFooter;
                                                                                              TextView cardFooter = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                              if (cardFooter != null) {
                                                                                                id = ViewIds.cardIconD;
                                                                                                ImageView cardIconD = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (cardIconD != null) {
                                                                                                  // badgeLayout is cast to FrameLayout, and
                                                                                                  // itemLayoutA to itemLayoutC that follow are
                                                                                                  // RelativeLayout checks.
                                                                                                  id = ViewIds.badgeLayout;
                                                                                                  FrameLayout badgeLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                  if (badgeLayout != null) {
                                                                                                    id = ViewIds.itemLayoutA;
                                                                                                    RelativeLayout itemLayoutA = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (itemLayoutA != null) {
                                                                                                      id = ViewIds.itemLayoutB;
                                                                                                      RelativeLayout itemLayoutB = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                      if (itemLayoutB != null) {
                                                                                                        id = ViewIds.itemLayoutC;
                                                                                                        RelativeLayout itemLayoutC = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (itemLayoutC != null) {
                                                                                                          // footerLayout opens the footer group: footerIcon,
                                                                                                          // footerDividerTop and footerBadge, checked in that
                                                                                                          // order.
                                                                                                          id = ViewIds.footerLayout;
                                                                                                          ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                          if (footerLayout != null) {
                                                                                                            id = ViewIds.footerIcon;
                                                                                                            ImageView footerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (footerIcon != null) {
                                                                                                              // footerDividerTop is a plain View check like
                                                                                                              // divider, so only its absence can stop bind here.
                                                                                                              id = ViewIds.footerDividerTop;
                                                                                                              View footerDividerTop = ViewBindings.findChildViewById(rootView, id);
                                                                                                              if (footerDividerTop != null) {
                                                                                                                id = ViewIds.footerBadge;
                                                                                                                ImageView footerBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (footerBadge != null) {
                                                                                                                  // indicatorA to indicatorE are plain View checks.
                                                                                                                  // indicatorIcon sits between indicatorB and
                                                                                                                  // indicatorC and must be an ImageView, so it is the
                                                                                                                  // only check in this run that can fail by type.
                                                                                                                  id = ViewIds.indicatorA;
                                                                                                                  View indicatorA = ViewBindings.findChildViewById(rootView, id);
                                                                                                                  if (indicatorA != null) {
                                                                                                                    id = ViewIds.indicatorB;
                                                                                                                    View indicatorB = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (indicatorB != null) {
                                                                                                                      id = ViewIds.indicatorIcon;
                                                                                                                      ImageView indicatorIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                      if (indicatorIcon != null) {
                                                                                                                        id = ViewIds.indicatorC;
                                                                                                                        View indicatorC = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (indicatorC != null) {
                                                                                                                          id = ViewIds.indicatorD;
                                                                                                                          View indicatorD = ViewBindings.findChildViewById(rootView, id);
                                                                                                                          if (indicatorD != null) {
                                                                                                                            id = ViewIds.indicatorE;
                                                                                                                            View indicatorE = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (indicatorE != null) {
                                                                                                                              // labelOne to labelFour are four consecutive
                                                                                                                              // TextView checks. With several labels missing, the
                                                                                                                              // lowest-numbered one in this order is reported.
                                                                                                                              id = ViewIds.labelOne;
                                                                                                                              TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                              if (labelOne != null) {
                                                                                                                                id = ViewIds.labelTwo;
                                                                                                                                TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (labelTwo != null) {
                                                                                                                                  id = ViewIds.labelThree;
                                                                                                                                  TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                  if (labelThree != null) {
                                                                                                                                    id = ViewIds.labelFour;
                                                                                                                                    TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (labelFour != null) {
                                                                                                                                      // bottomPanel and bottomActions are the last two
                                                                                                                                      // lookups through ViewIds, numbers sixty-five and
                                                                                                                                      // sixty-six. Every later lookup uses R.id constants.
                                                                                                                                      id = ViewIds.bottomPanel;
                                                                                                                                      ConstraintLayout bottomPanel = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                      if (bottomPanel != null) {
                                                                                                                                        id = ViewIds.bottomActions;
                                                                                                                                        RelativeLayout bottomActions = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (bottomActions != null) {
                                                                                                                                          // The labelled block lets each of the eight checks
                                                                                                                                          // below leave with a single break instead of another
                                                                                                                                          // level of nesting. A break jumps past the
                                                                                                                                          // constructor call, nothing else follows the block
                                                                                                                                          // inside the enclosing ifs, and control therefore
                                                                                                                                          // unwinds to the failure code with id set.
                                                                                                                                          newViews: {
                                                                                                                                            // These IDs come from the generated R class rather
                                                                                                                                            // than ViewIds. getResourceName in the failure code
                                                                                                                                            // resolves either kind, provided the ID exists in
                                                                                                                                            // rootView's resources.
                                                                                                                                            id = R.id.boardRoot;
                                                                                                                                            FrameLayout boardRoot = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            // The break changes nothing else. id still holds
                                                                                                                                            // R.id.boardRoot, so the shared failure code reports
                                                                                                                                            // this view.
                                                                                                                                            if (boardRoot == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            // Each remaining check repeats the same three steps:
                                                                                                                                            // assign id, look up and cast, and break on null.
                                                                                                                                            // Keeping that order is what makes the failure
                                                                                                                                            // message name the right view.
                                                                                                                                            id = R.id.gameControls;
                                                                                                                                            LinearLayout gameControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (gameControls == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.reviewControls;
                                                                                                                                            LinearLayout reviewControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (reviewControls == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.previousMoveButton;
                                                                                                                                            ImageView previousMoveButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (previousMoveButton == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.tvMoveCounter;
                                                                                                                                            TextView tvMoveCounter = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (tvMoveCounter == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.nextMoveButton;
                                                                                                                                            ImageView nextMoveButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (nextMoveButton == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.chatMessageList;
                                                                                                                                            LinearLayout chatMessages = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (chatMessages == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                            id = R.id.bannerAdContainer;
                                                                                                                                            FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            // Once this test passes, all seventy-four lookups
                                                                                                                                            // have succeeded. A valid layout therefore costs one
                                                                                                                                            // tree search per required view on every call to
                                                                                                                                            // bind.
                                                                                                                                            if (bannerAdContainer == null) {
                                                                                                                                              break newViews;
                                                                                                                                            }

                                                                                                                                          // Reached only when every check above passed, so no
                                                                                                                                          // constructor argument is null. The first argument
                                                                                                                                          // is the same cast as rootLayout, so root and
                                                                                                                                          // rootLayout end up as one object. The arguments
                                                                                                                                          // must line up position by position with the
                                                                                                                                          // constructor parameters.
                                                                                                                                          return new CoordinatorScreenBinding((CoordinatorLayout) rootView,
                                                                                                                                              toolbarBinding, container, contentLayout, bottomBar, logoImage, divider, backButton,
                                                                                                                                              searchIcon, titleText, closeIcon, menuIcon, moreButton, headerLayout, clearButton,
                                                                                                                                              searchInput, filterLayout, filterDivider, sortIcon, rootLayout, footerDivider,
                                                                                                                                              guideline, actionBar, actionIconOne, actionIconTwo, actionIconThree, statusIconA,
                                                                                                                                              statusIconB, statusIconC, statusIconD, statusIconE, statusIconF, sectionOne, sectionTwo,
                                                                                                                                              sectionThree, overlayLayout, overlayIconA, overlayIconB, overlayIconC, cardLayout,
                                                                                                                                              cardTitle, cardIconA, cardSubtitle, cardIconB, cardCaption, cardIconC, cardFooter,
                                                                                                                                              cardIconD, badgeLayout, itemLayoutA, itemLayoutB, itemLayoutC, footerLayout, footerIcon,
                                                                                                                                              footerDividerTop, footerBadge, indicatorA, indicatorB, indicatorIcon, indicatorC,
                                                                                                                                              indicatorD, indicatorE, labelOne, labelTwo, labelThree, labelFour, boardRoot, gameControls, reviewControls, previousMoveButton, tvMoveCounter, nextMoveButton, chatMessages, bannerAdContainer, bottomPanel,
                                                                                                                                              bottomActions);
                                                                                                                                          }
                                                                                                                                        }
                                                                                                                                      }
                                                                                                                                    }
                                                                                                                                  }
                                                                                                                                }
                                                                                                                              }
                                                                                                                            }
                                                                                                                          }
                                                                                                                        }
                                                                                                                      }
                                                                                                                    }
                                                                                                                  }
                                                                                                                }
                                                                                                              }
                                                                                                            }
                                                                                                          }
                                                                                                        }
                                                                                                      }
                                                                                                    }
                                                                                                  }
                                                                                                }
                                                                                              }
                                                                                            }
                                                                                          }
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                  }
                                                                                }
                                                                              }
                                                                            }
                                                                          }
                                                                        }
                                                                      }
                                                                    }
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when some check found null; id then holds that view's ID. getResourceName
    // returns the full "package:type/entry" form. It throws Resources.NotFoundException if id is
    // not a valid resource, and that exception would then replace the intended message.
    String name = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here although nothing was dereferenced, so callers that
    // catch NullPointerException around bind or inflate also catch a missing view. The text is the
    // fixed prefix followed by the full resource name resolved above.
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
