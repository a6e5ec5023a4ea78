/*
 * Binds the rewards popup layout to typed fields. The root is a FrameLayout; inside it are an
 * inner ConstraintLayout, a heading, a close image and three rows of texts named daily, watch and
 * remove. bind resolves ten ids in field order and throws on the first absent one, naming it, so a
 * returned binding has every view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.selvono.R;

/**
 * Binding for the dashboard's rewards popup: daily points, a rewarded video and remove ads.
 */
public final class RewardsPopupBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This inner ConstraintLayout is a separate view from the FrameLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clRewardPopupRoot;

  @NonNull
  public final TextView tvRewardsHeading;

  @NonNull
  public final ImageView buttonClose;

  /**
   * The fields come in row order: tvDaily and tvDailyRedeem, then tvWatch, tvWatchAction and
   * tvWatchRedeem, then tvRemove and tvRemoveRedeem.
   */
  @NonNull
  public final TextView tvDaily;

  @NonNull
  public final TextView tvDailyRedeem;

  @NonNull
  public final TextView tvWatch;

  @NonNull
  public final TextView tvWatchAction;

  @NonNull
  public final TextView tvWatchRedeem;

  @NonNull
  public final TextView tvRemove;

  @NonNull
  public final TextView tvRemoveRedeem;

  /**
   * Private; bind is the only caller and passes every view already found.
   */
  private RewardsPopupBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clRewardPopupRoot, @NonNull TextView tvRewardsHeading,
      @NonNull ImageView buttonClose, @NonNull TextView tvDaily, @NonNull TextView tvDailyRedeem,
      @NonNull TextView tvWatch, @NonNull TextView tvWatchAction, @NonNull TextView tvWatchRedeem,
      @NonNull TextView tvRemove, @NonNull TextView tvRemoveRedeem) {
    this.rootView = rootView;
    this.clRewardPopupRoot = clRewardPopupRoot;
    this.tvRewardsHeading = tvRewardsHeading;
    this.buttonClose = buttonClose;
    this.tvDaily = tvDaily;
    this.tvDailyRedeem = tvDailyRedeem;
    this.tvWatch = tvWatch;
    this.tvWatchAction = tvWatchAction;
    this.tvWatchRedeem = tvWatchRedeem;
    this.tvRemove = tvRemove;
    this.tvRemoveRedeem = tvRemoveRedeem;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RewardsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.rewards_popup, parent, false);
    // Attaching calls addView on parent directly, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardsPopupBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id before searching, so a break leaves the failing id for the error
    // path after the block.
    missingId: {
      id = R.id.clRewardPopupRoot;
      // findChildViewById searches below rootView, so the inner ConstraintLayout is found as a
      // descendant of the FrameLayout, not as the root itself.
      ConstraintLayout clRewardPopupRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clRewardPopupRoot == null) {
        break missingId;
      }

      id = R.id.tvRewardsHeading;
      TextView tvRewardsHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRewardsHeading == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      ImageView buttonClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.tvDaily;
      TextView tvDaily = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDaily == null) {
        break missingId;
      }

      id = R.id.tvDailyRedeem;
      TextView tvDailyRedeem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDailyRedeem == null) {
        break missingId;
      }

      id = R.id.tvWatch;
      TextView tvWatch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWatch == null) {
        break missingId;
      }

      // tvWatchAction sits between tvWatch and tvWatchRedeem in the lookup order, so the watch row
      // is checked in full before the remove row.
      id = R.id.tvWatchAction;
      TextView tvWatchAction = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWatchAction == null) {
        break missingId;
      }

      id = R.id.tvWatchRedeem;
      TextView tvWatchRedeem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvWatchRedeem == null) {
        break missingId;
      }

      id = R.id.tvRemove;
      TextView tvRemove = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemove == null) {
        break missingId;
      }

      id = R.id.tvRemoveRedeem;
      TextView tvRemoveRedeem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveRedeem == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, unlike most bindings here, whose roots are
      // ConstraintLayouts; a layout with another top view fails this cast.
      return new RewardsPopupBinding((FrameLayout) rootView, clRewardPopupRoot, tvRewardsHeading,
          buttonClose, tvDaily, tvDailyRedeem, tvWatch, tvWatchAction, tvWatchRedeem, tvRemove,
          tvRemoveRedeem);
    }
    // Reached only by a break; the message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
