/*
 * Binds the exit popup layout to its message text and two text buttons, either by inflating the
 * layout or by taking an existing root. bind checks tvExitMsg, tvYesCTA and tvNoCTA in that order
 * and throws on the first that is absent, naming its id. The root must be a ConstraintLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the dashboard's exit popup.
 */
public final class ExitPopupBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExitMsg;

  @NonNull
  public final TextView tvYesCTA;

  @NonNull
  public final TextView tvNoCTA;

  /**
   * Private, so the only way to get an instance is through bind with all three views found.
   */
  private ExitPopupBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvExitMsg,
      @NonNull TextView tvYesCTA, @NonNull TextView tvNoCTA) {
    this.rootView = rootView;
    this.tvExitMsg = tvExitMsg;
    this.tvYesCTA = tvYesCTA;
    this.tvNoCTA = tvNoCTA;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.exit_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitPopupBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the id being searched for, so a break out of this block
    // carries the failing id to the error path.
    missingId: {
      id = R.id.tvExitMsg;
      TextView tvExitMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvExitMsg == null) {
        break missingId;
      }

      id = R.id.tvYesCTA;
      TextView tvYesCTA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvYesCTA == null) {
        break missingId;
      }

      id = R.id.tvNoCTA;
      TextView tvNoCTA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoCTA == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a ConstraintLayout.
      return new ExitPopupBinding((ConstraintLayout) rootView, tvExitMsg, tvYesCTA, tvNoCTA);
    }
    // Reached only by a break; the message names the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
