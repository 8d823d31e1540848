package at.TelvoLio.androidgroup.randomgallery.view;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import at.TelvoLio.androidgroup.randomgallery.R;
import at.TelvoLio.androidgroup.randomgallery.activities.GridBaseActivity;
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper;
import at.TelvoLio.androidgroup.randomgallery.util.DoubleClickImageView;
import at.TelvoLio.androidgroup.randomgallery.util.GlobalState;
import at.TelvoLio.androidgroup.randomgallery.util.UriManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Adapter class for the rendering of the grid view in which organization and layout
 * of rows/columns takes place.
 */
public class ImageGridViewAdapter extends BaseAdapter {
    /**
     * Minimum column count.
     */
    public static final int MIN_COLUMN_CNT = 2;
    /**
     * Minimum cell edge in dp; it is multiplied by density before comparing with pixel sizes.
     */
    private static final int min_image_dimension = 110;

    /**
     * Aspired column count and the resulting row and column counts of the grid.
     */
    public static int ASPIRED_NUMBER_OF_COLUMNS = 3;
    /**
     * Static like the aspired count, so every adapter instance shares it, while
     * REAL_NUMBER_OF_COLUMNS is per instance.
     */
    public static int NUMBER_OF_ROWS = 2;
    public int REAL_NUMBER_OF_COLUMNS = 3;

    /**
     * One forwarder per adapter, shared by every image view it creates, so grid touch events reach
     * them all.
     */
    private final DoubleClickImageView.TouchEventForwarder eventForwarder = new DoubleClickImageView.TouchEventForwarder();
    /**
     * The height and width of an image. One object per adapter instance is used so
     * that all displayed images have the same size. Every time the adapter is informed
     * of changed dimensions this object is re-created to match the new data.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * The activity used to query the layoutInflater.
     */
    private final GridBaseActivity mContext;
    /**
     * Receives single and double clicks on the grid items.
     */
    private final ImageClickListener clickReceiver;
    /**
     * Orientation of the grid, undefined until the first layout.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * The screen density, used mainly to normalize column sizes if a certain
     * number of pixels is the minimum dimension of a column.
     */
    private final float density = GlobalState.Companion.getAppContext().getResources().getDisplayMetrics().density;

    /**
     * Create a new Adapter.
     *
     * @param context       The activity context used to query the layoutInflater
     * @param clickReceiver Receives single and double clicks on the grid items
     */
    public ImageGridViewAdapter(GridBaseActivity context, ImageClickListener clickReceiver) {
        mContext = context;
        this.clickReceiver = clickReceiver;

        ViewAnimator viewAnimator = context.findViewById(R.id.viewGridAnimator);
        viewAnimator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recompute sizes only when the bounds actually changed; repeated layouts with
                // equal bounds are ignored.
                if (top != oldTop || bottom != oldBottom || left != oldLeft || right != oldRight) {
                    int width = right - left;
                    int height = bottom - top;

                    setSizeOfImages(width, height, mContext.getGridView());
                }
            }
        });

        UriManager.INSTANCE.setGridAdapter(this);
    }

    /**
     * Change dimensions of the images to fit in provided field of wxh, then set width
     * and height into LayoutParams. Also update the layouts of all already created views.
     *
     * @param w        The width limit which images should try not to exceed
     * @param h        The height limit which images should try not to exceed
     * @param gridView Gridview from which to obtain all children that need to change
     *                 their layout.
     */
    public void setSizeOfImages(int w, int h, GridView gridView) {
        // Rows, columns and orientation must be updated before the per-cell size is derived from
        // them.
        refreshHeightValue(w, h);

        int numCols = getNumberOfColumns();
        // Example: w = 1080 with 3 columns gives 359 px, h = 1920 with 5 rows gives 382 px.
        int width = w / numCols;
        width = width - 1; // small differences create scrollbar
        int height = h / getNumberOfRows();
        height -= 2; // small differences create scrollbar
        // Built before the null check, so setImageSize in getView has a size even when no grid
        // view is passed.
        layoutParams = new RelativeLayout.LayoutParams(width, height);

        if (gridView == null) {
            return;
        }

        // Change parameter in gridView so rendering doesn't have to wait for
        // double notifyDataSetChanged()
        gridView.setNumColumns(numCols);

        // Fill grid with additional images if possible
        ensureCorrectNumberOfImages();

        // getChildAt returns null for positions that have no attached view; only existing children
        // are resized.
        for (int i = 0; i < getCount(); i++) {
            View child = gridView.getChildAt(i);

            if (child != null) {
                ImageGridViewAdapter.ViewHolder holder = (ImageGridViewAdapter.ViewHolder) child.getTag();
                setImageSize(holder.image);
            }
        }
    }

    /**
     * @return the number of grid cells, or 0 if no image is available yet.
     */
    @Override
    public int getCount() {
        // The grid stays empty until position 0 has an image; imageAvailableAt may start history
        // initialization as a side effect.
        return imageAvailableAt(0) ? NUMBER_OF_ROWS * REAL_NUMBER_OF_COLUMNS : 0;
    }

    /**
     * Return the image uri wrapper associated with element 'position' of the grid.
     *
     * @param position the index of the current element for which the uri is being queried.
     * @return The encapsulated uri, or null if none is stored for this position.
     */
    @Override
    public UriWrapper getItem(int position) {
        // Row-major mapping. Example: position 7 with 3 columns is column 1, row 2.
        int columnPos = position % getNumberOfColumns();
        int rowPos = position / getNumberOfColumns();

        return UriManager.INSTANCE.getImageAt(columnPos, rowPos);
    }

    /**
     * Called by the GridView whenever it wants to render an element at a certain position.
     * This method loads the image into the image view with Glide. It also adds the
     * listeners required for handling single and double clicks on pictures.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.image_item, parent, false);

            // Set up a view holder so we can store a reference to our views.
            // This allows us to re-use such views by performing faster lookups.
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.checked = convertView.findViewById(R.id.checked);
            holder.fav = convertView.findViewById(R.id.fav);
            holder.videoPlayButton = convertView.findViewById(R.id.video_play_button);

            // The holder keeps the position the view shows now, which changes when it is recycled.
            final ViewHolder clickedHolder = holder;
            holder.image.setListeners(new DoubleClickImageView.ClickListener() {
                @Override
                public void onSingleClick() {
                    clickReceiver.onSingleClick(clickedHolder.position);
                }

                @Override
                public void onDoubleClick() {
                    clickReceiver.onDoubleClick(clickedHolder.position);
                }
            }, eventForwarder);

            // Mark this holder as data for our current view
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;

        UriWrapper uriWrapper = getItem(position);
        if (uriWrapper == null) {
            // imageAvailableAt may initialize the history, after which a second lookup can
            // succeed.
            if (!imageAvailableAt(position)) {
                // Clear the image view to avoid showing 'wrong' images.
                Glide.with(mContext).clear(holder.image);
                holder.fav.setVisibility(View.INVISIBLE);
                holder.videoPlayButton.setVisibility(View.INVISIBLE);
                // Clearing uri keeps a recycled holder from reporting the image it showed before.
                holder.uri = null;

                return convertView;
            } else {
                uriWrapper = getItem(position);
            }
        }

        if (uriWrapper.isFavourite()) {
            holder.fav.setVisibility(View.VISIBLE);
        } else {
            holder.fav.setVisibility(View.INVISIBLE);
        }

        holder.uri = uriWrapper;

        ViewGroup.LayoutParams fixedParams = holder.image.getLayoutParams();
        // Requests use the view's current layout size, which setImageSize keeps equal to
        // layoutParams.
        Uri fetchUri = holder.uri.getUri();

        // Load the image in the size of the ImageView.
        RequestOptions requestOptions = new RequestOptions()
                .override(fixedParams.width, fixedParams.height);

        RequestListener listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (glideException != null) {
                    FirebaseCrashlytics.getInstance().recordException(glideException);
                }
                // Returning false lets Glide continue its normal failure handling after the
                // exception is recorded.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        // Clearing first cancels any pending load for a recycled view before the new request
        // starts.
        Glide.with(mContext).clear(holder.image);
        // The half-size thumbnail appears first, then cross-fades into the full image.
        Glide.with(mContext).load(fetchUri).thumbnail(0.5f).apply(requestOptions).
                transition(DrawableTransitionOptions.withCrossFade()).listener(listener).into(holder.image);

        if (!holder.uri.isVideo()) {
            holder.videoPlayButton.setVisibility(View.INVISIBLE);
        } else {
            holder.videoPlayButton.setVisibility(View.VISIBLE);
        }

        // Restore properties each time when re-rendering an old reference.
        setImageSize(holder.image);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Put in a new onTouchListener that also transfers the event to the
     * DoubleClickImageView.
     *
     * @param listener The listener whose onTouch method should be called
     *                 upon receiving this event
     */
    public void setOnTouchListener(View.OnTouchListener listener, GridView gridView) {
        View.OnTouchListener newTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the contextual action bar is active, image views get no touches, so single
                // and double clicks are suppressed.
                if (!mContext.isContextualActionBarActive()) {
                    eventForwarder.forwardTouchEvent(motionEvent);
                }

                // The caller's listener always sees the event and alone decides whether it is
                // consumed.
                return listener.onTouch(view, motionEvent);
            }
        };

        gridView.setOnTouchListener(newTouchListener);
    }

    /**
     * Update the real orientation, the number of columns and rows based on the
     * size of the grid view.
     *
     * @param width  The width of the grid view
     * @param height The height of the grid view
     */
    private void refreshHeightValue(int width, int height) {
        // horizontal is always the shorter side; REAL_NUMBER_OF_COLUMNS counts cells across it.
        int horizontal;
        int perpendicular;

        if (width > height) {
            horizontal = height;
            perpendicular = width;
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            horizontal = width;
            perpendicular = height;
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        REAL_NUMBER_OF_COLUMNS = ASPIRED_NUMBER_OF_COLUMNS;
        // Reduces columns until each exceeds the minimum, but never below one. Example: 1080 px at
        // density 2.75 needs more than 302.5 px per cell, so 3 columns (360 px) fit.
        while (REAL_NUMBER_OF_COLUMNS > 1 && !checkNumberOfColumnsFeasible(REAL_NUMBER_OF_COLUMNS, horizontal)) {
            REAL_NUMBER_OF_COLUMNS--;
        }

        // The row count follows the aspect ratio and is reduced until each row is large enough.
        NUMBER_OF_ROWS = Math.round(REAL_NUMBER_OF_COLUMNS * ((float) perpendicular / horizontal));
        if (NUMBER_OF_ROWS <= 0) {
            NUMBER_OF_ROWS = 1;
        }
        while (NUMBER_OF_ROWS > 1 && !checkNumberOfColumnsFeasible(NUMBER_OF_ROWS, perpendicular)) {
            NUMBER_OF_ROWS--;
        }

    }

    /**
     * Checks the given column count against the measured size of the grid
     * to ensure tablets with higher dpi don't have small images.
     *
     * @param desiredColumns number of columns to be checked
     * @return true if feasible
     */
    public boolean checkNumberOfColumnsFeasible(int desiredColumns) {
        ViewAnimator viewAnimator = mContext.findViewById(R.id.viewGridAnimator);

        // Uses the shorter measured side, matching how refreshHeightValue counts
        // REAL_NUMBER_OF_COLUMNS.
        return checkNumberOfColumnsFeasible(
                desiredColumns,
                orientation == Configuration.ORIENTATION_LANDSCAPE ? viewAnimator.getMeasuredHeight() : viewAnimator.getMeasuredWidth());
    }

    /**
     * Helper method for checkNumberOfColumnsFeasible to ensure
     * tablets with higher dpi don't have small images.
     *
     * @param desiredColumns number of columns to be checked
     * @param w              for which to check
     * @return true if feasible within the given space.
     */
    private boolean checkNumberOfColumnsFeasible(int desiredColumns, int w) {
        // Strictly greater: a cell exactly at the minimum is rejected.
        return w / (float) desiredColumns > min_image_dimension * density;
    }

    /**
     * @return the number of columns currently being used.
     */
    public int getNumberOfColumns() {
        // In landscape, REAL_NUMBER_OF_COLUMNS counts cells along the height, so the roles of rows
        // and columns swap.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? NUMBER_OF_ROWS : REAL_NUMBER_OF_COLUMNS;
    }

    /**
     * @return the number of rows currently being used.
     */
    public int getNumberOfRows() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? REAL_NUMBER_OF_COLUMNS : NUMBER_OF_ROWS;
    }

    /**
     * Can be called regularly to make sure the number of pictures in the grid view
     * always reaches the expected amount. Primarily used when resizing the grid view
     * to avoid 'leaving out' any view elements.
     */
    public void ensureCorrectNumberOfImages() {
        // The dataset is notified only when UriManager reports that it filled the history.
        if (UriManager.INSTANCE.initializeHistoryAfterStartupPicturesAvailable(getNumberOfRows(), getNumberOfColumns())) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Determines whether the image at a certain position is stored in the UriManager or not.
     *
     * @param position The grid position to be checked in the UriManager view history
     * @return true if the queried position exists in the UriManager view history.
     */
    public boolean imageAvailableAt(int position) {
        int columnPos = position % getNumberOfColumns();
        int rowPos = position / getNumberOfColumns();

        if (UriManager.INSTANCE.getImageAt(columnPos, rowPos) != null) {
            return true;
        } else {// Images not yet available at needed position, try to initialize the history.
            // This passes column and row, whereas ensureCorrectNumberOfImages passes row and
            // column counts.
            if (UriManager.INSTANCE.initializeHistoryAfterStartupPicturesAvailable(columnPos, rowPos))
                this.notifyDataSetChanged();

            return UriManager.INSTANCE.getImageAt(columnPos, rowPos) != null;
        }
    }

    public UriWrapper getUriWrapperAt(int position) {
        int columnPos = position % getNumberOfColumns();
        int rowPos = position / getNumberOfColumns();

        return UriManager.INSTANCE.getImageAt(columnPos, rowPos);
    }

    /**
     * Requires layoutParams, so setSizeOfImages must have run before any view is sized.
     */
    private void setImageSize(DoubleClickImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // setLayoutParams is skipped when the size already matches, so no extra layout pass is
        // requested.
        if (params.height != layoutParams.height || params.width != layoutParams.width) {
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives clicks on grid items.
     */
    public interface ImageClickListener {
        void onSingleClick(int position);

        void onDoubleClick(int position);
    }

    /**
     * Holds the views and the uri of a grid item.
     */
    public static class ViewHolder {
        public DoubleClickImageView image;
        public ImageView checked;
        public ImageView fav;
        public UriWrapper uri;
        public ImageView videoPlayButton;
        public int position;
    }
}
