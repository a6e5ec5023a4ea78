/*
 * Holds the two required views of the category_list layout. inflate produces the tree and
 * delegates to bind, which checks the appopenAdLoader id first, wrapping that view in a
 * ToolbarBinding, and the banner FrameLayout second. The first null result ends the lookups with
 * an exception, so a returned binding never lacks a view.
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
 * Binding for the challenge category list: the app-open ad loader and the banner container.
 */
public final class CategoryListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Spelled appopenAdLoader, matching the R.id.appopenAdLoader that bind looks up, not
   * appOpenAdLoader as in the dashboard binding.
   */
  @NonNull
  public final ToolbarBinding appopenAdLoader;

  @NonNull
  public final FrameLayout bannerAdContainer;

  private CategoryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding appopenAdLoader, @NonNull FrameLayout bannerAdContainer) {
    this.rootView = rootView;
    this.appopenAdLoader = appopenAdLoader;
    this.bannerAdContainer = bannerAdContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.category_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryListBinding bind(@NonNull View rootView) {
    int id;
    // id records the current lookup so the throw below can name whichever view was not found.
    missingId: {
      id = R.id.appopenAdLoader;
      View appopenAdLoader = ViewBindings.findChildViewById(rootView, id);
      if (appopenAdLoader == null) {
        break missingId;
      }
      ToolbarBinding binding_appopenAdLoader = ToolbarBinding.bind(appopenAdLoader);

      id = R.id.bannerAdContainer;
      // Throws ClassCastException instead of reaching the null check if this id belongs to a view
      // that is not a FrameLayout.
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout.
      return new CategoryListBinding((ConstraintLayout) rootView, binding_appopenAdLoader,
          bannerAdContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
