/*
 * Binds a layout rooted in a ConstraintLayout to typed fields, using the same inflate-then-bind
 * flow as the other bindings. inflate builds the tree from LayoutIds.activityLauncher and may
 * attach it. bind finds each required id, wraps the progressLayout and appOpenAdLoader subtrees in
 * their own bindings, and throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrivio.selvono.view.custom.TextProgressBar;

import com.selrivio.selvono.R;
import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class ActivityLauncherBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final LoadingBarBinding progressLayout;

  @NonNull
  public final ImageView imageIcon;

  /**
   * A custom TextProgressBar. The cast in bind throws ClassCastException if the layout puts
   * another view class under this id.
   */
  @NonNull
  public final TextProgressBar timerProgress;

  /**
   * Set from the root itself in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

  @NonNull
  public final ToolbarBinding appOpenAdLoader;

  @NonNull
  public final View noticeView;

  /**
   * Parameter order differs from field order: contentLayout is last, and bind's call must match
   * this list position by position.
   */
  private ActivityLauncherBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull LoadingBarBinding progressLayout, @NonNull ImageView imageIcon,
      @NonNull TextProgressBar timerProgress,
      @NonNull ToolbarBinding appOpenAdLoader, @NonNull View noticeView,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.imageIcon = imageIcon;
    this.timerProgress = timerProgress;
    this.contentLayout = contentLayout;
    this.appOpenAdLoader = appOpenAdLoader;
    this.noticeView = noticeView;
  }

  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams and the addView below attaches, so parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activityLauncher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLauncherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      LoadingBarBinding binding_progressLayout = LoadingBarBinding.bind(progressLayout);

      id = ViewIds.imageIcon;
      ImageView imageIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = ViewIds.timerProgress;
      TextProgressBar timerProgress = (TextProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (timerProgress == null) {
        break missingId;
      }

      id = R.id.appOpenAdLoader;
      View appOpenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appOpenAdLoader == null) {
        break missingId;
      }
      ToolbarBinding binding_appOpenAdLoader = ToolbarBinding.bind(appOpenAdLoader);

      id = R.id.noticeView;
      View noticeView = ViewBindings.findChildViewById(rootView, id);
      if (noticeView == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, and placed after all the lookups, so a root of
      // the wrong class is only detected once every lookup has passed.
      androidx.constraintlayout.widget.ConstraintLayout contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      return new ActivityLauncherBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, binding_progressLayout, imageIcon, timerProgress, binding_appOpenAdLoader, noticeView, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
