/*
 * Wraps the activity_online_game_dashboard layout. inflate builds the tree and hands it to bind,
 * which looks up the ad-loader child, wraps it in a ToolbarBinding, then finds the banner
 * FrameLayout. If either lookup yields null it throws naming that id; otherwise it returns a
 * binding whose fields are all non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the online game dashboard: the app-open ad loader and the banner container.
 */
public final class ActivityOnlineGameDashboardBinding {
  /**
   * Exposed through getRoot; bind casts the inflated root to ConstraintLayout when building.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToolbarBinding appOpenAdLoader;

  @NonNull
  public final FrameLayout bannerAdContainer;

  private ActivityOnlineGameDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding appOpenAdLoader, @NonNull FrameLayout bannerAdContainer) {
    this.rootView = rootView;
    this.appOpenAdLoader = appOpenAdLoader;
    this.bannerAdContainer = bannerAdContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the root is inflated detached, with no layout params generated from a parent.
   */
  @NonNull
  public static ActivityOnlineGameDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnlineGameDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_online_game_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnlineGameDashboardBinding bind(@NonNull View rootView) {
    int id;
    // On break, id still holds the id whose lookup returned null; with both children absent the
    // message names appOpenAdLoader, the first checked.
    missingId: {
      id = R.id.appOpenAdLoader;
      View appOpenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appOpenAdLoader == null) {
        break missingId;
      }
      ToolbarBinding binding_appOpenAdLoader = ToolbarBinding.bind(appOpenAdLoader);

      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      return new ActivityOnlineGameDashboardBinding((ConstraintLayout) rootView,
          binding_appOpenAdLoader, bannerAdContainer);
    }
    // Resolves the id to its resource name for a readable message before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
