/*
 * Binds the connection-lost layout, either inflated here or passed in, to typed fields for an
 * image, two texts, a call-to-action button and a close image. bind looks up each id in a fixed
 * order and stops at the first one that is absent, throwing a NullPointerException that names it.
 * Otherwise every field is set, and getRoot returns the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the online game's connection-lost dialog.
 */
public final class ConnectionLostBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView connectionLostImage;

  @NonNull
  public final TextView connectionLostText;

  @NonNull
  public final TextView connectionLostSubText;

  @NonNull
  public final Button tvConnectionLostCTA;

  @NonNull
  public final ImageView closeButton;

  /**
   * Private, so every instance comes from bind with all five children already found.
   */
  private ConnectionLostBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView connectionLostImage, @NonNull TextView connectionLostText,
      @NonNull TextView connectionLostSubText, @NonNull Button tvConnectionLostCTA,
      @NonNull ImageView closeButton) {
    this.rootView = rootView;
    this.connectionLostImage = connectionLostImage;
    this.connectionLostText = connectionLostText;
    this.connectionLostSubText = connectionLostSubText;
    this.tvConnectionLostCTA = tvConnectionLostCTA;
    this.closeButton = closeButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionLostBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionLostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.connection_lost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionLostBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first writes its id into id, so when a lookup fails and breaks out, the code
    // after the block reports that exact id.
    missingId: {
      id = R.id.connectionLostImage;
      ImageView connectionLostImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (connectionLostImage == null) {
        break missingId;
      }

      id = R.id.connectionLostText;
      TextView connectionLostText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connectionLostText == null) {
        break missingId;
      }

      id = R.id.connectionLostSubText;
      TextView connectionLostSubText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connectionLostSubText == null) {
        break missingId;
      }

      id = R.id.tvConnectionLostCTA;
      // The cast is checked at run time: a view of another class under this id fails with
      // ClassCastException rather than the missing-view error.
      Button tvConnectionLostCTA = (Button) ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionLostCTA == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top view must be one.
      return new ConnectionLostBinding((ConstraintLayout) rootView, connectionLostImage,
          connectionLostText, connectionLostSubText, tvConnectionLostCTA, closeButton);
    }
    // Reached only by a break. The full resource name of the failed id follows "Missing required
    // view with ID: " in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
