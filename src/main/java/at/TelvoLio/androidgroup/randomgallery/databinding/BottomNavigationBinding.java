/*
 * Binds a layout whose root is also its only bound view, a BottomNavigationView exposed both as
 * the root and as actMainToolbar. bind does no id lookups, so it can fail only on a null view or
 * on a root of another type.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavigationBinding implements ViewBinding {
  @NonNull
  private final BottomNavigationView rootView;

  @NonNull
  public final BottomNavigationView actMainToolbar;

  private BottomNavigationBinding(@NonNull BottomNavigationView rootView,
      @NonNull BottomNavigationView actMainToolbar) {
    this.rootView = rootView;
    this.actMainToolbar = actMainToolbar;
  }

  @Override
  @NonNull
  public BottomNavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the navigation view itself, not the parent,
    // before bind casts it.
    View root = inflater.inflate(R.layout.bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigationBinding bind(@NonNull View rootView) {
    // Without this check, casting null would succeed and produce a binding whose fields are both
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    BottomNavigationView actMainToolbar = (BottomNavigationView) rootView;

    return new BottomNavigationBinding((BottomNavigationView) rootView, actMainToolbar);
  }
}
