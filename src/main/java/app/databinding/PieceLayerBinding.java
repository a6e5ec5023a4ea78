/*
 * Wraps the piece_layer layout, whose root is an ImageView, with no child fields to resolve. Both
 * inflate overloads inflate the layout and pass the root to bind, which only casts it, so getRoot
 * hands back that same ImageView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrivio.selvono.R;

/**
 * Binding for the single piece-sized image laid over a piece being undone or previewed.
 */
public final class PieceLayerBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Private, so instances come only from bind and always wrap an ImageView.
   */
  private PieceLayerBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PieceLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PieceLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.piece_layer, parent, false);
    // The ImageView itself is added to the parent; there is no wrapper view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PieceLayerBinding bind(@NonNull View rootView) {
    // Nothing to look up: the layout is the ImageView alone, so the cast fails on any other root.
    return new PieceLayerBinding((ImageView) rootView);
  }
}
