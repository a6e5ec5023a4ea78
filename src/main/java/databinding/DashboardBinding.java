/*
 * Binds the dashboard layout to typed fields. These are an included loader layout wrapped in its
 * own ToolbarBinding, three FrameLayout containers, a promo image, a badge, seven LinearLayout
 * menu tiles and seven TextView actions. bind resolves the ids one at a time in field order and
 * throws on the first absent one, so a returned binding holds every child. inflate loads the
 * layout and passes its root to bind.
 */
package databinding;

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

import app.databinding.ToolbarBinding;
import com.selrivio.selvono.R;

/**
 * Binding for the dashboard. Each xButton field is bound from the view under ViewIds.btnX, the id
 * that DashboardActivity.onClick compares.
 */
public final class DashboardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a view, so callers reach the loader through
   * appOpenAdLoader.appopenAdLoaderView.
   */
  @NonNull
  public final ToolbarBinding appOpenAdLoader;

  @NonNull
  public final FrameLayout popupView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final FrameLayout rectBannerAdContainer;

  @NonNull
  public final ImageView adPromoView;

  @NonNull
  public final TextView onlineBetaBadge;

  @NonNull
  public final LinearLayout singlePlayerButton;

  @NonNull
  public final LinearLayout onlineModeButton;

  @NonNull
  public final LinearLayout multiPlayerButton;

  @NonNull
  public final LinearLayout challengesButton;

  @NonNull
  public final LinearLayout rateButton;

  @NonNull
  public final LinearLayout moreGamesButton;

  @NonNull
  public final LinearLayout howToPlayButton;

  @NonNull
  public final TextView settingsButton;

  @NonNull
  public final TextView shareButton;

  @NonNull
  public final TextView removeAdsButton;

  @NonNull
  public final TextView themeButton;

  @NonNull
  public final TextView signInButton;

  @NonNull
  public final TextView savedGamesButton;

  @NonNull
  public final TextView addRewardButton;

  /**
   * Takes the nested ToolbarBinding rather than the raw included view; bind builds it before
   * calling here.
   */
  private DashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding appOpenAdLoader, @NonNull FrameLayout popupView,
      @NonNull FrameLayout bannerAdContainer, @NonNull FrameLayout rectBannerAdContainer,
      @NonNull ImageView adPromoView, @NonNull TextView onlineBetaBadge,
      @NonNull LinearLayout singlePlayerButton, @NonNull LinearLayout onlineModeButton,
      @NonNull LinearLayout multiPlayerButton, @NonNull LinearLayout challengesButton,
      @NonNull LinearLayout rateButton, @NonNull LinearLayout moreGamesButton,
      @NonNull LinearLayout howToPlayButton, @NonNull TextView settingsButton,
      @NonNull TextView shareButton, @NonNull TextView removeAdsButton,
      @NonNull TextView themeButton, @NonNull TextView signInButton,
      @NonNull TextView savedGamesButton, @NonNull TextView addRewardButton) {
    this.rootView = rootView;
    this.appOpenAdLoader = appOpenAdLoader;
    this.popupView = popupView;
    this.bannerAdContainer = bannerAdContainer;
    this.rectBannerAdContainer = rectBannerAdContainer;
    this.adPromoView = adPromoView;
    this.onlineBetaBadge = onlineBetaBadge;
    this.singlePlayerButton = singlePlayerButton;
    this.onlineModeButton = onlineModeButton;
    this.multiPlayerButton = multiPlayerButton;
    this.challengesButton = challengesButton;
    this.rateButton = rateButton;
    this.moreGamesButton = moreGamesButton;
    this.howToPlayButton = howToPlayButton;
    this.settingsButton = settingsButton;
    this.shareButton = shareButton;
    this.removeAdsButton = removeAdsButton;
    this.themeButton = themeButton;
    this.signInButton = signInButton;
    this.savedGamesButton = savedGamesButton;
    this.addRewardButton = addRewardButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dashboard, parent, false);
    // With attachToParent true, the caller must pass a parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the return to one shared error path. id
    // still holds the id that was being searched for at that moment.
    missingId: {
      id = R.id.appOpenAdLoader;
      // Finds the top view of the included layout under R.id.appOpenAdLoader. Only its presence is
      // checked here; ToolbarBinding.bind does the FrameLayout cast.
      View appOpenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appOpenAdLoader == null) {
        break missingId;
      }
      // If the included view lacks R.id.appopenAdLoaderView, ToolbarBinding.bind throws its own
      // NullPointerException. That message names the inner id, not one of this layout's ids, and
      // it leaves bind before any later lookup here runs.
      ToolbarBinding binding_appOpenAdLoader = ToolbarBinding.bind(appOpenAdLoader);

      id = R.id.popupView;
      FrameLayout popupView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (popupView == null) {
        break missingId;
      }

      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.rectBannerAdContainer;
      FrameLayout rectBannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rectBannerAdContainer == null) {
        break missingId;
      }

      // Worked case: if this view were absent, id would hold R.id.adPromoView at the break. The
      // message would name that id even though the five lookups before it had succeeded.
      id = R.id.adPromoView;
      ImageView adPromoView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (adPromoView == null) {
        break missingId;
      }

      id = R.id.onlineBetaBadge;
      TextView onlineBetaBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (onlineBetaBadge == null) {
        break missingId;
      }

      id = R.id.btnSinglePlayer;
      LinearLayout singlePlayerButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (singlePlayerButton == null) {
        break missingId;
      }

      // This field is looked up under R.id.btnOnline, not under an id matching its own name. The
      // layout must keep that shorter id for the lookup to succeed.
      id = R.id.btnOnline;
      LinearLayout onlineModeButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (onlineModeButton == null) {
        break missingId;
      }

      id = R.id.btnMultiPlayer;
      LinearLayout multiPlayerButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (multiPlayerButton == null) {
        break missingId;
      }

      id = R.id.btnChallenges;
      LinearLayout challengesButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (challengesButton == null) {
        break missingId;
      }

      id = R.id.btnRate;
      LinearLayout rateButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.btnMoreGames;
      LinearLayout moreGamesButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (moreGamesButton == null) {
        break missingId;
      }

      id = R.id.btnHowToPlay;
      LinearLayout howToPlayButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (howToPlayButton == null) {
        break missingId;
      }

      // From here on the action entries are TextViews rather than LinearLayouts. If the layout
      // changes one's type while this class stays the same, the cast fails with
      // ClassCastException.
      id = R.id.btnSettings;
      TextView settingsButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView shareButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.btnRemoveAds;
      TextView removeAdsButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (removeAdsButton == null) {
        break missingId;
      }

      id = R.id.btnTheme;
      TextView themeButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      TextView signInButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.btnSavedGames;
      TextView savedGamesButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (savedGamesButton == null) {
        break missingId;
      }

      // This is the last lookup; once it succeeds, every child and the nested binding are in hand.
      id = R.id.btnAddReward;
      TextView addRewardButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addRewardButton == null) {
        break missingId;
      }

      // Arguments go in constructor parameter order. Many neighbours share a type, so a swap would
      // still compile but bind the wrong view to a field.
      return new DashboardBinding((ConstraintLayout) rootView, binding_appOpenAdLoader, popupView,
          bannerAdContainer, rectBannerAdContainer, adPromoView, onlineBetaBadge,
          singlePlayerButton, onlineModeButton, multiPlayerButton, challengesButton, rateButton,
          moreGamesButton, howToPlayButton, settingsButton, shareButton, removeAdsButton,
          themeButton, signInButton, savedGamesButton, addRewardButton);
    }
    // Reached only through a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
