/*
 * Gives typed access to the fullscreen layout: its FrameLayout root plus five required children,
 * which are the view animator, the toolbar, the toolbar's app bar layout, a play button and a
 * video view. inflate builds the layout and hands it to bind. bind looks up each child by id and
 * either returns a complete binding or throws, naming the first id it could not find.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;

import com.google.android.material.appbar.AppBarLayout;

public final class ActivityFullscreenImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewAnimator actFullViewanimator;

  @NonNull
  public final Toolbar actFullscreenToolbar;

  @NonNull
  public final AppBarLayout actFullscreenToolbarLayout;

  @NonNull
  public final ImageView videoPlayButton;

  @NonNull
  public final VideoView videoView;

  private ActivityFullscreenImageBinding(@NonNull FrameLayout rootView,
      @NonNull ViewAnimator actFullViewanimator, @NonNull Toolbar actFullscreenToolbar,
      @NonNull AppBarLayout actFullscreenToolbarLayout, @NonNull ImageView videoPlayButton,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.actFullViewanimator = actFullViewanimator;
    this.actFullscreenToolbar = actFullscreenToolbar;
    this.actFullscreenToolbarLayout = actFullscreenToolbarLayout;
    this.videoPlayButton = videoPlayButton;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout's own root rather than
    // the parent, and that root is what bind needs; the parent only supplies layout params.
    // Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_fullscreen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenImageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so breaking out of this labeled block leaves it holding the
    // id that was missing; only a run in which all five lookups succeed reaches the return.
    missingId: {
      id = R.id.act_full_viewanimator;
      ViewAnimator actFullViewanimator = rootView.findViewById(id);
      if (actFullViewanimator == null) {
        break missingId;
      }

      id = R.id.act_fullscreen_toolbar;
      Toolbar actFullscreenToolbar = rootView.findViewById(id);
      if (actFullscreenToolbar == null) {
        break missingId;
      }

      id = R.id.act_fullscreen_toolbar_layout;
      AppBarLayout actFullscreenToolbarLayout = rootView.findViewById(id);
      if (actFullscreenToolbarLayout == null) {
        break missingId;
      }

      id = R.id.video_play_button;
      ImageView videoPlayButton = rootView.findViewById(id);
      if (videoPlayButton == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // Assumes the root is a FrameLayout; any other root type throws ClassCastException here.
      return new ActivityFullscreenImageBinding((FrameLayout) rootView, actFullViewanimator,
          actFullscreenToolbar, actFullscreenToolbarLayout, videoPlayButton, videoView);
    }
    // Turns the numeric id into its resource name in package:type/entry form, so the exception
    // message identifies the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
