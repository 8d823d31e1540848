/*
 * Binds the settings layout, whose CoordinatorLayout root is exposed twice, as the root and as
 * actMainBaseLayout. Thirteen more children are found by id: four switches, two buttons, a
 * checkbox, a GradientTextView, a ScrollView, two LinearLayouts, a ViewStub and a TextView.
 * inflate builds the layout and passes it on. bind resolves all children in one labeled block and
 * throws with the resource name of the first absent one, so a binding is never partly filled.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.view.GradientTextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView, taken from the root itself rather than found by id.
   */
  @NonNull
  public final CoordinatorLayout actMainBaseLayout;

  @NonNull
  public final SwitchMaterial autoplayVideo;

  @NonNull
  public final Button btnBuyPremiumVersion;

  @NonNull
  public final SwitchMaterial btnDarkmode;

  @NonNull
  public final CheckBox btnDevPremiumVersionSwitch;

  @NonNull
  public final Button btnHiddenImages;

  @NonNull
  public final SwitchMaterial fullscreenSwipeDirections;

  @NonNull
  public final GradientTextView gradientTextView;

  /**
   * Declared as ScrollView, so the element under this id must be a ScrollView, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollView linBtnContainer;

  @NonNull
  public final LinearLayout listViewSelectFolders;

  @NonNull
  public final SwitchMaterial loopVideo;

  @NonNull
  public final LinearLayout scrollview;

  /**
   * Holds the stub itself, not its inflated content. An inflated ViewStub removes itself from the
   * hierarchy, so bind must run before that happens; otherwise this lookup returns null and bind
   * throws.
   */
  @NonNull
  public final ViewStub sharingButtonsStub;

  @NonNull
  public final TextView txtBuyPremiumVersion;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout actMainBaseLayout, @NonNull SwitchMaterial autoplayVideo,
      @NonNull Button btnBuyPremiumVersion, @NonNull SwitchMaterial btnDarkmode,
      @NonNull CheckBox btnDevPremiumVersionSwitch, @NonNull Button btnHiddenImages,
      @NonNull SwitchMaterial fullscreenSwipeDirections, @NonNull GradientTextView gradientTextView,
      @NonNull ScrollView linBtnContainer, @NonNull LinearLayout listViewSelectFolders,
      @NonNull SwitchMaterial loopVideo, @NonNull LinearLayout scrollview,
      @NonNull ViewStub sharingButtonsStub, @NonNull TextView txtBuyPremiumVersion) {
    this.rootView = rootView;
    this.actMainBaseLayout = actMainBaseLayout;
    this.autoplayVideo = autoplayVideo;
    this.btnBuyPremiumVersion = btnBuyPremiumVersion;
    this.btnDarkmode = btnDarkmode;
    this.btnDevPremiumVersionSwitch = btnDevPremiumVersionSwitch;
    this.btnHiddenImages = btnHiddenImages;
    this.fullscreenSwipeDirections = fullscreenSwipeDirections;
    this.gradientTextView = gradientTextView;
    this.linBtnContainer = linBtnContainer;
    this.listViewSelectFolders = listViewSelectFolders;
    this.loopVideo = loopVideo;
    this.scrollview = scrollview;
    this.sharingButtonsStub = sharingButtonsStub;
    this.txtBuyPremiumVersion = txtBuyPremiumVersion;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the CoordinatorLayout itself. A non-null
    // parent still provides layout params, and attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so on a break the variable names the missing child.
    // With thirteen lookups, a failure at the sixth, fullscreen_swipe_directions, skips the
    // remaining seven and reports that id.
    missingId: {
      // Needs no lookup, so it can never break out of the block; a root that is not a
      // CoordinatorLayout throws ClassCastException here, before id is ever assigned.
      CoordinatorLayout actMainBaseLayout = (CoordinatorLayout) rootView;

      id = R.id.autoplay_video;
      SwitchMaterial autoplayVideo = rootView.findViewById(id);
      if (autoplayVideo == null) {
        break missingId;
      }

      id = R.id.btn_buy_premium_version;
      Button btnBuyPremiumVersion = rootView.findViewById(id);
      if (btnBuyPremiumVersion == null) {
        break missingId;
      }

      id = R.id.btn_darkmode;
      SwitchMaterial btnDarkmode = rootView.findViewById(id);
      if (btnDarkmode == null) {
        break missingId;
      }

      id = R.id.btn_dev_premium_version_switch;
      CheckBox btnDevPremiumVersionSwitch = rootView.findViewById(id);
      if (btnDevPremiumVersionSwitch == null) {
        break missingId;
      }

      id = R.id.btn_hidden_images;
      Button btnHiddenImages = rootView.findViewById(id);
      if (btnHiddenImages == null) {
        break missingId;
      }

      id = R.id.fullscreen_swipe_directions;
      SwitchMaterial fullscreenSwipeDirections = rootView.findViewById(id);
      if (fullscreenSwipeDirections == null) {
        break missingId;
      }

      // The element under this id must be a GradientTextView or a subclass of it for the
      // assignment to succeed.
      id = R.id.gradientTextView;
      GradientTextView gradientTextView = rootView.findViewById(id);
      if (gradientTextView == null) {
        break missingId;
      }

      id = R.id.lin_btn_container;
      ScrollView linBtnContainer = rootView.findViewById(id);
      if (linBtnContainer == null) {
        break missingId;
      }

      id = R.id.list_view_select_folders;
      LinearLayout listViewSelectFolders = rootView.findViewById(id);
      if (listViewSelectFolders == null) {
        break missingId;
      }

      id = R.id.loop_video;
      SwitchMaterial loopVideo = rootView.findViewById(id);
      if (loopVideo == null) {
        break missingId;
      }

      id = R.id.scrollview;
      LinearLayout scrollview = rootView.findViewById(id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.sharing_buttons_stub;
      ViewStub sharingButtonsStub = rootView.findViewById(id);
      if (sharingButtonsStub == null) {
        break missingId;
      }

      id = R.id.txt_buy_premium_version;
      TextView txtBuyPremiumVersion = rootView.findViewById(id);
      if (txtBuyPremiumVersion == null) {
        break missingId;
      }

      // Reached only after every lookup has succeeded; rootView and actMainBaseLayout are passed
      // as the same instance.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, actMainBaseLayout,
          autoplayVideo, btnBuyPremiumVersion, btnDarkmode, btnDevPremiumVersionSwitch,
          btnHiddenImages, fullscreenSwipeDirections, gradientTextView, linBtnContainer,
          listViewSelectFolders, loopVideo, scrollview, sharingButtonsStub, txtBuyPremiumVersion);
    }
    // Resolves the failing id to its package:type/entry resource name, so the thrown message
    // identifies the view instead of giving a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
