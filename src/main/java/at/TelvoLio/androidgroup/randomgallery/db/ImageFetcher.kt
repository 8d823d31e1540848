/*
 * Keeps an in-memory copy of the device's images keyed by uri, filled by synchronize from
 * MediaStore and the Room database, plus a bag of shuffled uris from which random images are
 * drawn. The bag belongs to one BottomState. A state change, a synchronization or a change of the
 * recent window empties it, so the next draw filters and shuffles anew. The refresh object writes
 * flag changes to memory, then to the database, then to UriManager's history. Memory access
 * happens under the ImageFetcher lock; database and MediaStore work runs outside it.
 */
package at.TelvoLio.androidgroup.randomgallery.db

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import androidx.room.withTransaction
import at.TelvoLio.androidgroup.randomgallery.util.GlobalState
import at.TelvoLio.androidgroup.randomgallery.util.UriManager
import at.TelvoLio.androidgroup.randomgallery.util.UserSettings
import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar
import at.TelvoLio.androidgroup.randomgallery.view.BottomState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the device's pictures and videos into the database and serves random images of the
 * current BottomAppBar state from memory.
 */
object ImageFetcher {
    private val dao by lazy { ImageDatabase.getInstance().getImageDao() }
    private val images = LinkedHashMap<Uri, UriWrapper>()
    /**
     * Uris still to be given out in the current round; emptied means the next draw starts a new
     * shuffle.
     */
    private val bag = ArrayDeque<Uri>()
    private var bagState: BottomState? = null
    /**
     * The last synchronization started. While it is null, the first draw starts one.
     */
    private var sync: Job? = null

    fun getRandomImage(): UriWrapper? = getNextRandomImages(1).firstOrNull()

    /**
     * n images of the current mode in random order, without repeats until all were given; an
     * empty list when the mode has none.
     */
    @Synchronized
    fun getNextRandomImages(n: Int): List<UriWrapper> {
        // The synchronization is started, not awaited, so until it fills images this call returns
        // an empty list.
        if (sync == null) synchronize()
        val state = BottomAppBar.getBottomState()
        if (bagState != state) {
            bag.clear()
            bagState = state
        }
        val fits = inMode(state)
        val result = mutableListOf<UriWrapper>()
        // The loop exits only at exactly n results or through the empty return. For example, with
        // 3 images in the mode and n = 5, it gives all 3, refills with a new shuffle and gives 2
        // more, so repeats come only after every image was given.
        while (result.size < n) {
            if (bag.isEmpty()) {
                val inMode = images.values.filter(fits)
                if (inMode.isEmpty()) return emptyList()
                bag.addAll(inMode.shuffled().map { it.uri })
            }
            // Uris deleted since the shuffle, or whose flags moved them out of the mode, are
            // dropped without counting.
            images[bag.removeFirst()]?.takeIf(fits)?.let { result.add(it) }
        }
        return result
    }

    /**
     * Because getNextRandomImages returns either n images or none, the padding is all or nothing:
     * for example n = 6 in an empty mode gives six nulls.
     */
    fun getNextRandomImagesFixedSize(n: Int): List<UriWrapper?> =
        getNextRandomImages(n).let { it + List(n - it.size) { null } }

    /** Whether an image belongs to the mode. */
    private fun inMode(state: BottomState): (UriWrapper) -> Boolean {
        // Seconds, matching MediaStore's DATE_ADDED. For example, with 7 recent days the cutoff
        // lies 604800 seconds back. It is computed once per call, so the returned filter uses a
        // fixed cutoff.
        val recentSince = System.currentTimeMillis() / 1000 - UserSettings.recentDays.value * 86400L
        return { image ->
            when (state) {
                // Favourites and hidden images ignore folder selection. The else branch covers
                // STANDARD_RANDOM and OPTIONS alike.
                BottomState.FAVOURITE -> image.isFavourite && !image.isHidden
                BottomState.HIDDEN -> image.isHidden
                BottomState.RECENTLY_RANDOM -> !image.isHidden && image.pathSelected && image.dateAdded >= recentSince
                else -> !image.isHidden && image.pathSelected
            }
        }
    }

    /**
     * Stores the device's pictures and videos, keeping the flags of known ones and dropping those
     * gone from the device, then reloads them into memory and lets the grid refill.
     */
    @Synchronized
    fun synchronize(): Job = GlobalScope.launch(Dispatchers.IO) {
        try {
            val stored = dao.getAllImages().associateBy { it.uri }
            // Pictures and videos come from separate MediaStore tables and are simply
            // concatenated.
            val found = queryDevice(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) +
                    queryDevice(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
            val current = ImageDatabase.getInstance().withTransaction {
                // Every folder that now holds media gets a row, so it appears in the settings
                // list.
                found.map { it.path }.distinct().forEach { dao.insertPath(ImagePath(it)) }
                // Read after the inserts, so a new folder's images take the selection its row has
                // at this point.
                val selected = dao.getImagePaths().filter { it.selected }.map { it.path }.toSet()
                val current = found.map { image ->
                    val old = stored[image.uri]
                    image.copy(pathSelected = image.path in selected,
                        isFavourite = old?.isFavourite ?: false, isHidden = old?.isHidden ?: false)
                }
                current.forEach { dao.replaceImage(it) }
                val foundUris = found.map { it.uri }.toSet()
                // Rows for uris the device no longer has are deleted.
                stored.values.filter { it.uri !in foundUris }.forEach { dao.deleteImage(it) }
                current
            }
            // The memory swap and bag reset happen under the same lock as the draws, so a draw
            // never sees a half-filled map.
            synchronized(this@ImageFetcher) {
                images.clear()
                current.forEach { images[it.uri] = it }
                bag.clear()
            }
        } catch (e: Exception) {
            // On failure the exception is recorded and memory keeps its previous content.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Runs after success and failure alike, on the main thread, so the grid's history is
        // rebuilt.
        withContext(Dispatchers.Main) { UriManager.discardHistory() }
    }.also { sync = it }

    private fun queryDevice(table: Uri, isVideo: Boolean): List<UriWrapper> {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DURATION)
        val result = mutableListOf<UriWrapper>()
        GlobalState.getAppContext().contentResolver.query(table, columns, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                // The getters read by position, so the indexes must follow the order of the
                // columns array. The content uri is the table uri plus the row id. A null DATA
                // gives an empty folder, and a null DURATION gives null.
                result.add(UriWrapper(ContentUris.withAppendedId(table, c.getLong(0)), c.getString(1) ?: "",
                    if (c.isNull(5)) null else c.getInt(5), c.getInt(2), File(c.getString(3) ?: "").parent ?: "",
                    true, isVideo, c.getLong(4), false, false, false))
            }
        }
        // Empty when the query returns no cursor.
        return result
    }

    object refresh {
        /** Rebuilds the recent set after the day window changed. */
        fun recentImages() = synchronized(ImageFetcher) { bag.clear() }

        suspend fun favourite(uri: Uri, favourite: Boolean) = store(uri) { it.copy(isFavourite = favourite) }

        fun hidden_async(uri: Uri, hidden: Boolean) {
            // Fire and forget on the main thread: the caller gets no result.
            GlobalScope.launch(Dispatchers.Main) { store(uri) { it.copy(isHidden = hidden) } }
        }

        suspend fun deleted(uri: Uri) {
            // The database delete happens only if the uri was in memory, but the history is told
            // to drop the uri either way.
            val image = synchronized(ImageFetcher) { images.remove(uri) }
            if (image != null) dao.deleteImage(image)
            UriManager.refreshImages(uri, null)
        }

        /**
         * Stores the changed image and puts it into the history, or null where it leaves the
         * current mode; returns the changed image.
         */
        private suspend fun store(uri: Uri, change: (UriWrapper) -> UriWrapper): UriWrapper? {
            // The change is applied and put back under the lock. An unknown uri returns null
            // without touching the database.
            val image = synchronized(ImageFetcher) { images[uri]?.let(change)?.also { images[uri] = it } }
                ?: return null
            dao.updateImage(image)
            // The history gets null when the changed image leaves the current mode. For example,
            // hiding an image in the standard mode removes it from the grid.
            UriManager.refreshImages(uri, image.takeIf(inMode(BottomAppBar.getBottomState())))
            return image
        }
    }
}
