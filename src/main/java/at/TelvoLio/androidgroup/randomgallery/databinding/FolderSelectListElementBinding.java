/*
 * Binds one row of the folder selection list: a LinearLayout root with a required TextView and a
 * required MaterialCheckBox. Passing a parent with attachToParent false lets the parent supply
 * layout params while the row itself comes back unattached. bind then resolves the two children by
 * id, or throws.
 */
package at.TelvoLio.androidgroup.randomgallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import at.TelvoLio.androidgroup.randomgallery.R;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class FolderSelectListElementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dummyTxtView;

  @NonNull
  public final MaterialCheckBox groupChkBox;

  private FolderSelectListElementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dummyTxtView, @NonNull MaterialCheckBox groupChkBox) {
    this.rootView = rootView;
    this.dummyTxtView = dummyTxtView;
    this.groupChkBox = groupChkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderSelectListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderSelectListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_select_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderSelectListElementBinding bind(@NonNull View rootView) {
    int id;
    // Two lookups run in order. If dummy_txt_view is missing, the error names it even when
    // group_chk_box is also absent, because the block exits at the first failure.
    missingId: {
      id = R.id.dummy_txt_view;
      TextView dummyTxtView = rootView.findViewById(id);
      if (dummyTxtView == null) {
        break missingId;
      }

      id = R.id.group_chk_box;
      MaterialCheckBox groupChkBox = rootView.findViewById(id);
      if (groupChkBox == null) {
        break missingId;
      }

      // The cast requires the row's root to be a LinearLayout.
      return new FolderSelectListElementBinding((LinearLayout) rootView, dummyTxtView, groupChkBox);
    }
    // The message uses the resource name of whichever id was written last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
