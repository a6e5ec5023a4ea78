/*
 * Drawable resource id for the notification icon, an int to resolve, not a Drawable.
 */
package res;

import com.selrivio.selvono.R;

/** Notification icon, handed on to the generated R.drawable entry. */
public final class IconRes {
  public static final int notification_icon = R.drawable.notification_icon;

  private IconRes() {
  }
}
