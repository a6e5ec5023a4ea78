/*
 * Wraps an inflated or existing view tree for a screen with a toolbar, a list, empty and count
 * labels, a title and a banner container, and holds each of these children in a final field. The
 * inflate methods build the tree and hand it to bind. bind looks up each required child by id in a
 * fixed order. It returns a binding only when all of them are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.selvono.R;
import res.LayoutIds;
import res.ViewIds;
import androidx.viewbinding.ViewBindings;

/** View binding for the recycler screen. */
public final class RecyclerScreenBinding {
  /**
   * Same object as contentLayout, since bind casts the one rootView for both.
   */
  private final ConstraintLayout root;

  /** Toolbar bindings. */
  @NonNull
  public final ToolbarBinding toolbar;

  /** Main container. */
  @NonNull
  public final FrameLayout container;

  /** Root constraint layout. */
  @NonNull
  public final ConstraintLayout contentLayout;

  /** Recycler list view. */
  @NonNull
  public final RecyclerView recyclerView;

  /** Empty text. */
  @NonNull
  public final TextView emptyText;

  /** Count label. */
  @NonNull
  public final TextView countText;

  /** Title. */
  @NonNull
  public final TextView tvSavedGames;

  /** Banner ad container. */
  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * The parameter order differs from the field order, with tvSavedGames and bannerAdContainer
   * before countText, so callers must pass arguments in this signature's order.
   */
  private RecyclerScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ToolbarBinding toolbar,
      @NonNull FrameLayout container, @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView emptyText,
      @NonNull TextView tvSavedGames, @NonNull FrameLayout bannerAdContainer,
      @NonNull TextView countText) {
    this.root = rootView;
    this.toolbar = toolbar;
    this.container = container;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
    this.countText = countText;
    this.tvSavedGames = tvSavedGames;
    this.bannerAdContainer = bannerAdContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout params for, so the
    // root returns without them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, even when a parent is given; the parent is still used for layout
    // params. When attachToParent is true, parent must be non-null or the addView call fails.
    View root = inflater.inflate(LayoutIds.recyclerScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerScreenBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup just attempted. For example, if the recycler view is
    // absent, id still equals ViewIds.recyclerView when control reaches the throw below, so the
    // message names that view.
    int id;
    {
      id = ViewIds.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar != null) {
        // The toolbar's own children are bound by ToolbarBinding before the remaining lookups run.
        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);
        id = ViewIds.container;
        FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
          // The root is reused as contentLayout with no findChildViewById call and no id update, so it cannot
          // trigger the missing-view message. A root that is not a ConstraintLayout throws
          // ClassCastException here.
          ConstraintLayout contentLayout = (ConstraintLayout) rootView;
          id = ViewIds.recyclerView;
          RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
          if (recyclerView != null) {
            id = ViewIds.emptyText;
            TextView emptyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyText != null) {
              id = ViewIds.countText;
              TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
              if (countText != null) {
                // A break from this labeled block skips the return and falls through to the throw,
                // carrying the id of the title or banner container that was not found.
                newViews: {
                  id = R.id.tvSavedGames;
                  TextView tvSavedGames = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (tvSavedGames == null) {
                    break newViews;
                  }

                  id = R.id.bannerAdContainer;
                  FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                  if (bannerAdContainer == null) {
                    break newViews;
                  }

                  // countText is passed last to match the constructor signature.
                  return new RecyclerScreenBinding((ConstraintLayout) rootView, toolbarBinding, container,
                      contentLayout, recyclerView, emptyText, tvSavedGames, bannerAdContainer, countText);
                }
              }
            }
          }
        }
      }
    }
    // The message uses the full resource name of the missing id, not its number.
    String name = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(name));
  }
}
