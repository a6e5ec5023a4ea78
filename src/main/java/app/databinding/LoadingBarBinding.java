/*
 * Binds an included subtree whose root is a ConstraintLayout holding one ProgressBar; the bindings
 * above call bind on the view they find under their progressLayout id.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import res.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class LoadingBarBinding {
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  private LoadingBarBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
  }

  @NonNull
  public static LoadingBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root serves as contentLayout and, in the constructor call below, also as rootView. A
      // root that is not a ConstraintLayout throws ClassCastException before any lookup.
      androidx.constraintlayout.widget.ConstraintLayout contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

      id = ViewIds.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // contentLayout is passed for both the private rootView and the public contentLayout, so
      // both fields hold the same object.
      return new LoadingBarBinding(contentLayout, contentLayout, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
