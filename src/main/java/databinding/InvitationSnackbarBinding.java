/*
 * Binds the invitation layout, whose root must be a LinearLayout, to a message text and two text
 * actions. inflate loads the layout and may attach it to a parent. bind then looks up tvMessage,
 * tvPlay and tvDismiss in order, and the first absent one ends in a NullPointerException naming
 * it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the invitation view put into the snackbar.
 */
public final class InvitationSnackbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvPlay;

  @NonNull
  public final TextView tvDismiss;

  /**
   * Private; every instance comes from bind with all three text views present.
   */
  private InvitationSnackbarBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMessage,
      @NonNull TextView tvPlay, @NonNull TextView tvDismiss) {
    this.rootView = rootView;
    this.tvMessage = tvMessage;
    this.tvPlay = tvPlay;
    this.tvDismiss = tvDismiss;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvitationSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root has no parent layout params until someone adds it to a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvitationSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.invitation_snackbar, parent, false);
    // addView is called on parent directly, so attaching needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvitationSnackbarBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the id that was not found, and the code
    // after the block turns it into a message.
    missingId: {
      id = R.id.tvMessage;
      TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvPlay;
      TextView tvPlay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPlay == null) {
        break missingId;
      }

      id = R.id.tvDismiss;
      TextView tvDismiss = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDismiss == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's top view has
      // another type.
      return new InvitationSnackbarBinding((LinearLayout) rootView, tvMessage, tvPlay, tvDismiss);
    }
    // Only a break reaches this line; getResourceName gives the readable name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
