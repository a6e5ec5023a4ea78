/*
 * Wraps an already inflated view that must contain a child under R.id.appopenAdLoaderView; bind
 * finds that child once and keeps it in a final field. The constructor is private, so every
 * instance comes from bind, which returns only when the child exists and otherwise throws.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the included app-open ad loader. It has no inflate: the screens' bindings build it by
 * bind on the included view, as they do with LoadingBarBinding.
 */
public final class ToolbarBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View appopenAdLoaderView;

  private ToolbarBinding(@NonNull FrameLayout rootView, @NonNull View appopenAdLoaderView) {
    this.rootView = rootView;
    this.appopenAdLoaderView = appopenAdLoaderView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appopenAdLoaderView;
      View appopenAdLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (appopenAdLoaderView == null) {
        break missingId;
      }

      return new ToolbarBinding((FrameLayout) rootView, appopenAdLoaderView);
    }
    // getResourceName turns the int id into its full resource name, so the message says which view
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
