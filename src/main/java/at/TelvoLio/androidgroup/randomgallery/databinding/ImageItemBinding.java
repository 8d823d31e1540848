/*
 * Binds one grid cell: a RelativeLayout root holding a DoubleClickImageView and three ImageViews,
 * named checked, fav and videoPlayButton. bind finds the four children by id and reuses the root
 * as imageLayout. If any lookup fails, it throws with the missing id's resource name.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.util.DoubleClickImageView;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checked;

  @NonNull
  public final ImageView fav;

  @NonNull
  public final DoubleClickImageView image;

  /**
   * Same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final ImageView videoPlayButton;

  private ImageItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView checked,
      @NonNull ImageView fav, @NonNull DoubleClickImageView image,
      @NonNull RelativeLayout imageLayout, @NonNull ImageView videoPlayButton) {
    this.rootView = rootView;
    this.checked = checked;
    this.fav = fav;
    this.image = image;
    this.imageLayout = imageLayout;
    this.videoPlayButton = videoPlayButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the returned view is the RelativeLayout cell itself; it is added
    // to the parent afterwards only on request.
    View root = inflater.inflate(R.layout.image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checked;
      ImageView checked = rootView.findViewById(id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.fav;
      ImageView fav = rootView.findViewById(id);
      if (fav == null) {
        break missingId;
      }

      id = R.id.image;
      DoubleClickImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // Taken from the root between lookups, so it cannot fail. id still holds R.id.image here,
      // but the next line overwrites it before any later break can read it.
      RelativeLayout imageLayout = (RelativeLayout) rootView;

      // This id also appears in the fullscreen binding, but findViewById searches only this root's
      // subtree, so the two layouts do not conflict.
      id = R.id.video_play_button;
      ImageView videoPlayButton = rootView.findViewById(id);
      if (videoPlayButton == null) {
        break missingId;
      }

      // Reached only once all four lookups succeed; the cast requires a RelativeLayout root.
      return new ImageItemBinding((RelativeLayout) rootView, checked, fav, image, imageLayout,
          videoPlayButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
