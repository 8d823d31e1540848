/*
 * Wraps the main screen layout, a LinearLayout root, with typed fields for six required children:
 * two FrameLayouts, two TextViews, a MaterialButton and a ViewAnimator. bind fills every field,
 * either on an existing view or after inflate has built the layout. If any child is absent, the
 * whole binding fails rather than being built in part.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final FrameLayout adsLayout;

  @NonNull
  public final TextView noImageView;

  @NonNull
  public final MaterialButton recentDaysButton;

  @NonNull
  public final TextView txtPleaseBuyProVersion;

  @NonNull
  public final ViewAnimator viewGridAnimator;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adView,
      @NonNull FrameLayout adsLayout, @NonNull TextView noImageView,
      @NonNull MaterialButton recentDaysButton, @NonNull TextView txtPleaseBuyProVersion,
      @NonNull ViewAnimator viewGridAnimator) {
    this.rootView = rootView;
    this.adView = adView;
    this.adsLayout = adsLayout;
    this.noImageView = noImageView;
    this.recentDaysButton = recentDaysButton;
    this.txtPleaseBuyProVersion = txtPleaseBuyProVersion;
    this.viewGridAnimator = viewGridAnimator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the returned view is the inflated LinearLayout rather than the
    // parent. Adding it afterwards gives the same attachment while bind still receives the right
    // root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and each one writes id first, so a break exits with id pointing
    // at the first child not found. For example, if adView exists but adsLayout does not, the
    // error names adsLayout's id.
    missingId: {
      id = R.id.adView;
      FrameLayout adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.adsLayout;
      FrameLayout adsLayout = rootView.findViewById(id);
      if (adsLayout == null) {
        break missingId;
      }

      id = R.id.noImageView;
      TextView noImageView = rootView.findViewById(id);
      if (noImageView == null) {
        break missingId;
      }

      id = R.id.recentDaysButton;
      MaterialButton recentDaysButton = rootView.findViewById(id);
      if (recentDaysButton == null) {
        break missingId;
      }

      id = R.id.txt_please_buy_pro_version;
      TextView txtPleaseBuyProVersion = rootView.findViewById(id);
      if (txtPleaseBuyProVersion == null) {
        break missingId;
      }

      id = R.id.viewGridAnimator;
      ViewAnimator viewGridAnimator = rootView.findViewById(id);
      if (viewGridAnimator == null) {
        break missingId;
      }

      // Reached only when all six lookups have succeeded; the cast requires a LinearLayout root.
      return new ActivityMainBinding((LinearLayout) rootView, adView, adsLayout, noImageView,
          recentDaysButton, txtPleaseBuyProVersion, viewGridAnimator);
    }
    // getResourceName turns the failing id into readable text, so the thrown NullPointerException
    // carries that name rather than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
