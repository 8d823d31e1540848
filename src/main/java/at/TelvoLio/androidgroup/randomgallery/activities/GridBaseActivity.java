/*
 * Base for grid screens that holds the grid adapter and the current contextual action mode, while
 * subclasses supply the GridView itself. Taps on available cells open the fullscreen view, shared
 * menu items go to MenuOptions first, and selection counts as active exactly while selectMode is
 * non-null.
 */
package at.TelvoLio.androidgroup.randomgallery.activities;

import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.GridView;

import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter;
import at.TelvoLio.androidgroup.randomgallery.view.MenuOptions;

public abstract class GridBaseActivity extends DeleteActivity {

    public abstract GridView getGridView();

    public ImageGridViewAdapter gridAdapter;

    public ActionMode selectMode;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The platform handler runs only when MenuOptions does not consume the item.
        return MenuOptions.onOptionsSharedItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    public void onSingleClick(int position) {
        if (gridAdapter.imageAvailableAt(position) ){
            int gridRows = gridAdapter.getNumberOfRows();
            int gridColumns = gridAdapter.getNumberOfColumns();
            // A flat grid position maps to row-major coordinates: with 4 columns, position 9 gives
            // column 1 (9 % 4) and row 2 (9 / 4).
            int imageColumn = position % gridColumns;
            int imageRow = position / gridColumns;

            FullscreenActivity.Companion.startFullscreenActivity(this, imageColumn, imageRow, gridRows ,gridColumns);
        }
    }

    public void clearSelection() {
        // Does nothing when no action mode is open.
        if (selectMode != null) {
            selectMode.finish();
        }
    }

    public boolean isContextualActionBarActive() {
        return selectMode != null;
    }

}
