/*
 * Keeps a window of random images around the grid's current position as a deque of columns, with
 * half-sizes H and V, so the window holds 2H+1 columns of 2V+1 rows and the center is at column H,
 * row V. getImageAt turns a signed offset into indices and fills an empty slot with a fresh random
 * image. setCoordinateSystem00At moves the center by adding columns or rows at the matching edge,
 * and trims the far edge once MAX_HISTORY_SIZE is reached.
 * initializeHistoryAfterStartupPicturesAvailable grows the window, discardHistory empties it, and
 * refreshImages swaps one image wherever it appears.
 */
package at.TelvoLio.androidgroup.randomgallery.util

import android.net.Uri
import android.os.Build
import android.os.Looper
import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import at.TelvoLio.androidgroup.randomgallery.view.ImageGridViewAdapter
import java.util.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sign

open class History {
    /**
     * Cap on both half-sizes in setCoordinateSystem00At; once it is reached, a move drops the
     * opposite edge instead of growing the window.
     */
    private val MAX_HISTORY_SIZE = 15
    private var bottomState = BottomState.STANDARD_RANDOM
    /**
     * Half-width H: the deque holds 2H+1 columns with the center column at index H; discardHistory
     * sets it to -1.
     */
    private var currentHorizontalHistorySize = ImageGridViewAdapter.NUMBER_OF_ROWS
    /**
     * Half-height V, with the same rule for the rows inside each column.
     */
    private var currentVerticalHistorySize = ImageGridViewAdapter.ASPIRED_NUMBER_OF_COLUMNS

    // Columns of images; each inner list holds one column, centered on the current position
    private val history by lazy(LazyThreadSafetyMode.PUBLICATION) { initializeHistory() }

    /**
     * Told to redraw after discardHistory and refreshImages.
     */
    public var gridAdapter: ImageGridViewAdapter? = null

    /**
     * The deque is filled by initializeHistory on its first access.
     */
    constructor()

    /**
     * history.clear() is the first access, so initializeHistory fetches a full window that is then
     * dropped; each given column is copied, so later edits to startImages do not reach this
     * History.
     */
    constructor(current_horizontal_history_size: Int, current_vertical_history_size: Int, startImages: ArrayDeque<MutableList<UriWrapper?>>) {
        this.currentHorizontalHistorySize = current_horizontal_history_size
        this.currentVerticalHistorySize = current_vertical_history_size
        history.clear()
        startImages.forEach { list ->
            history.add(list.toMutableList())
        }
    }

    /**
     * Rearranges the grid's images for fullscreen paging: the image at offset (xi+x, y+yi) from
     * the center goes to (xi+H+yi*horizontal_grid, y+V+x*vertical_grid). One grid column step
     * becomes a jump of vertical_grid rows, and one grid row step becomes a jump of
     * horizontal_grid columns. With H=2, V=3, grids 3 and 2, and y=1, x=1, yi=0, xi=0, column 3
     * row 4 lands in column 2 row 6.
     */
    fun createHistoryForFullscreen(horizontal_grid: Int, vertical_grid: Int): History {
        var ret = ArrayDeque<MutableList<UriWrapper?>>()

        // Starts from an all-null window of the same size; targets with no source image stay null
        // because _setImageAt stores nothing for null.
        for(x in 1..getHorizontalQueueSize()) {
            ret.add(MutableList(getVerticalQueueSize()) { null })
        }

        for(y in 0 until vertical_grid) {
            for (x in -horizontal_grid + 1 until horizontal_grid) {
                for (yi in -vertical_grid+1 until vertical_grid) {
                    for (xi in 0 until horizontal_grid) {
                        val fsHistoryX = xi + currentHorizontalHistorySize + yi * horizontal_grid
                        val fsHistoryY = y + currentVerticalHistorySize + x * vertical_grid

                        // Targets outside 0..2H by 0..2V are skipped, so _setImageAt never has to
                        // grow ret.
                        if (fsHistoryX < 0
                            || fsHistoryY < 0
                            || fsHistoryX > currentHorizontalHistorySize*2
                            || fsHistoryY > currentVerticalHistorySize*2) {
                            continue
                        }
                        _setImageAt(ret, fsHistoryX, fsHistoryY, _getImageAt(history, xi + currentHorizontalHistorySize + x, currentVerticalHistorySize + y + yi))
                    }
                }
            }
        }
        return History(currentHorizontalHistorySize, currentVerticalHistorySize, ret)
    }

    /**
     * Column count is 2H+1, clamped to 0 so that the -1 left by discardHistory gives an empty size
     * rather than a negative one.
     */
    private fun getHorizontalQueueSize() = if (currentHorizontalHistorySize*2+1 > 0) currentHorizontalHistorySize*2+1 else 0
    private fun getVerticalQueueSize() = if (currentVerticalHistorySize*2+1 > 0) currentVerticalHistorySize*2+1 else 0

    private fun initializeHistory(): ArrayDeque<MutableList<UriWrapper?>> {
        var ret =  ArrayDeque<MutableList<UriWrapper?>>()
        // One batch of (2H+1)*(2V+1) images is split into consecutive runs of 2V+1, one run per
        // column; with H=V=1, nine images are fetched and column 1 gets images 3 to 5.
        val startPic = ImageFetcher.getNextRandomImagesFixedSize(getHorizontalQueueSize() * getVerticalQueueSize())
        for(i in 0 until getHorizontalQueueSize()) {
            ret.add(startPic.subList(i*getVerticalQueueSize(), i*getVerticalQueueSize()+getVerticalQueueSize()).toMutableList())
        }

        return ret
    }

    /**
     * Grows the window until its half-sizes reach horizontal and vertical, and returns true only
     * if it grew. It returns false when both sizes are already large enough or when a request for
     * 3 images comes back empty.
     */
    fun initializeHistoryAfterStartupPicturesAvailable(horizontal: Int, vertical: Int): Boolean {
        if ((currentHorizontalHistorySize >= horizontal && currentVerticalHistorySize >= vertical)
            || ImageFetcher.getNextRandomImages(3).isEmpty()) {
            return false
        }
        val prevHorizontal = currentHorizontalHistorySize
        val prevVertical = currentVerticalHistorySize

        // If one dimension already exceeds its request, the call retries with the larger value of
        // each, so the window never shrinks; the second call cannot recurse again.
        if (prevHorizontal > horizontal || prevVertical > vertical) {
            return initializeHistoryAfterStartupPicturesAvailable(max(horizontal, prevHorizontal), max(vertical, prevVertical))
        }

        // A half-width of 0 is raised to 1 by appending a single column at the end.
        if (prevHorizontal == 0) {
            currentHorizontalHistorySize++
            val newColumn = ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize())
            history.add(newColumn.toMutableList())
        }

        // When V is 0, every column is first extended at its end by vertical - V slots, and the
        // slots stay null where the batch ran short.
        if (prevVertical == 0) {
            val newElements = ImageFetcher.getNextRandomImages(history.size * (vertical - currentVerticalHistorySize))
            val listLength = vertical - currentVerticalHistorySize

            for ((index, list) in history.withIndex()) {
                for (i in currentVerticalHistorySize until vertical) {
                    list.add(newElements.getOrNull(index*listLength + i))
                }
            }
        }

        // vertical expansion
        val newElements = ImageFetcher.getNextRandomImages(history.size * (vertical - currentVerticalHistorySize) * 2)
        // For each missing row level, a column takes a pair of images, one put on top and one at
        // the bottom; (index*listLength+i)*2 picks the pair, and getOrNull leaves null where the
        // batch ran out.
        val listLength = vertical - currentVerticalHistorySize
        for ((index, list) in history.withIndex()) {
            for (i in currentVerticalHistorySize until vertical) {
                list.add(0, newElements.getOrNull((index*listLength + i)*2))
                list.add(newElements.getOrNull((index*listLength + i)*2 + 1))
            }
        }

        // horizontal expansion
        currentVerticalHistorySize = vertical
        // Each step adds one full column on each side, so the center ends at the new H.
        for(i in currentHorizontalHistorySize until horizontal) {
            history.addFirst(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
            history.addLast(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
        }

        currentHorizontalHistorySize = horizontal

        return true
    }

    /**
     * Adds the half-sizes to a signed offset; with H=2 and V=3, (-1, 2) reads column 1, row 5. abs
     * turns a negative sum positive. An empty or missing slot gets a random image stored and
     * returned, or null if none comes.
     */
    fun getImageAt(horizontal: Int, vertical: Int): UriWrapper? {
        // Off the main thread, the call re-runs on the main thread and the caller blocks until it
        // returns.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            // history is only touched on the main thread
            return runBlocking(Dispatchers.Main) {
                getImageAt(horizontal, vertical)
            }
        } else {
            val x = abs(horizontal + currentHorizontalHistorySize)
            val y = abs(vertical + currentVerticalHistorySize)
            return _getImageAt(history, x, y) ?: _setImageAt(history, x, y, ImageFetcher.getRandomImage())
        }
    }

    private fun _setImageAt(
        hist: ArrayDeque<MutableList<UriWrapper?>>,
        x: Int,
        y: Int,
        p: UriWrapper?
    ): UriWrapper? {
        // Null is never stored, so an empty slot stays empty and is tried again on the next read.
        if (p == null) {
            return null
        }
        // An index past the end first grows the window, passing the indices as the requested
        // half-sizes.
        if (hist.size <= x || hist.elementAt(x).size <= y) {
            initializeHistoryAfterStartupPicturesAvailable(x, y)
        }
        hist.elementAt(x).set(y, p)
        return p
    }

    /**
     * Null covers an index outside the deque or the column as well as an empty slot.
     */
    private fun _getImageAt(
        hist: ArrayDeque<MutableList<UriWrapper?>>,
        horizontal: Int,
        vertical: Int
    ) = hist.elementAtOrNull(horizontal)?.getOrNull(vertical)


    /**
     * Moves the center by one unit at a time in the direction of each sign; below MAX_HISTORY_SIZE
     * the window grows, and at the cap the far edge is dropped so the size stays fixed.
     */
    fun setCoordinateSystem00At(horizontal: Int, vertical: Int) {
        var historyIsFull = false

        for (i in 1..abs(horizontal)) {
            when (horizontal.sign) {
                -1 -> {
                    history.addFirst(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
                    if (currentHorizontalHistorySize >= MAX_HISTORY_SIZE) {
                        history.removeLast()
                    } else {
                        currentHorizontalHistorySize++
                        history.addFirst(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
                    }
                }
                // Mirror of the left case: columns are added at the back and removed from the
                // front.
                1 -> {
                    history.addLast(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
                    if (currentHorizontalHistorySize >= MAX_HISTORY_SIZE) {
                        history.removeFirst()
                    } else {
                        currentHorizontalHistorySize++
                        history.addLast(ImageFetcher.getNextRandomImagesFixedSize(getVerticalQueueSize()).toMutableList())
                    }
                }
            }
        }

        // The vertical cap is checked once for the whole move; if V+|vertical| would reach it, V
        // stays the same and each added row drops one at the other end.
        if (currentVerticalHistorySize+abs(vertical) >= MAX_HISTORY_SIZE) {
            historyIsFull = true
        } else {
            currentVerticalHistorySize += abs(vertical)
        }

        // Each column takes 2*|vertical| images starting at histPos*2*|vertical|; slots past the
        // images fetched stay null, and getImageAt fills them.
        val newImages = ImageFetcher.getNextRandomImages(abs(vertical)*2*history.size)

        for ((histPos, verticalQueue) in history.withIndex()) {
            // If no images were fetched at all, every column is left unchanged.
            if (newImages.isEmpty()) {
                continue
            }
            for (i in 0 until abs(vertical)) {
                when (vertical.sign) {
                    -1 -> {
                        verticalQueue.add(0, newImages.getOrNull(histPos*2*abs(vertical) + 2*i))
                        if (historyIsFull) {
                            verticalQueue.removeLast()
                        } else {
                            verticalQueue.add(0, newImages.getOrNull(histPos*2*abs(vertical) + 2*i + 1))
                        }
                    }
                    1 -> {
                        verticalQueue.add(newImages.getOrNull(histPos*2*abs(vertical) + 2*i))
                        if (historyIsFull) {
                            verticalQueue.removeFirst()
                        } else {
                            verticalQueue.add(newImages.getOrNull(histPos*2*abs(vertical) + 2*i + 1))
                        }
                    }
                }
            }
        }
    }

    /**
     * Half-sizes of -1 give queue sizes of 0, so a later
     * initializeHistoryAfterStartupPicturesAvailable call passes its size check and rebuilds the
     * window.
     */
    fun discardHistory() {
        currentHorizontalHistorySize = -1;
        currentVerticalHistorySize = -1;
        history.clear()
        gridAdapter?.notifyDataSetChanged();
        gridAdapter?.ensureCorrectNumberOfImages()
    }

    fun bottomStateChanged(new_state: BottomState) {
        // Only a change to one of these four states clears the history; any other state leaves
        // both the history and bottomState as they are.
        if (new_state != bottomState && (new_state == BottomState.STANDARD_RANDOM || new_state == BottomState.FAVOURITE || new_state == BottomState.HIDDEN || new_state == BottomState.RECENTLY_RANDOM)) {
            discardHistory()
            bottomState = new_state
        }
    }

    /**
     * A null newImage empties the matching slots, so getImageAt refetches them on the next read.
     */
    fun refreshImages(uriToRefresh: Uri, newImage: UriWrapper?) {
        history.forEach{ innerList ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                innerList.replaceAll { if (it?.uri == uriToRefresh) newImage else it }
            } else {
                for (i in 0 until innerList.size) {
                    if (innerList[i]?.uri == uriToRefresh) {
                        innerList[i] = newImage
                    }
                }
            }
        }
        gridAdapter?.notifyDataSetChanged()
    }


}

/**
 * The one History that the grid and the bottom bar share.
 */
object UriManager : History()
