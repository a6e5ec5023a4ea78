/*
 * Dimension resource ids for the banner height and piece placement; each is an id to resolve
 * through Resources, not a size.
 */
package res;

import com.selrivio.selvono.R;

/** Dimension resources, handed on to the generated R.dimen entries of the same name. */
public final class AdDimensions {
  public static final int bannerHeight = R.dimen.bannerHeight;
  public static final int pieceMargin = R.dimen.pieceMargin;
  public static final int pieceOffsetX = R.dimen.pieceOffsetX;
  public static final int pieceOffsetY = R.dimen.pieceOffsetY;

  private AdDimensions() {
  }
}
