/*
 * Binds a layout whose only typed view is its FrameLayout root. There are no child fields, so code
 * that needs a view inside finds it by id itself. bind never raises the missing-view error the
 * other bindings throw.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrivio.selvono.R;

/**
 * Binding for the loader shown while a rewarded video loads; DashboardActivity finds its
 * rewardVideoLoader view by id.
 */
public final class LoaderPopupBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Private, so instances come only from bind.
   */
  private LoaderPopupBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoaderPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoaderPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.loader_popup, parent, false);
    // Attaching calls addView on parent directly, so a null parent fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoaderPopupBinding bind(@NonNull View rootView) {
    // Nothing to look up: the layout is the FrameLayout alone, so the cast fails on any other root.
    return new LoaderPopupBinding((FrameLayout) rootView);
  }
}
