package at.TelvoLio.androidgroup.randomgallery.db

import android.net.Uri

/**
 * Immutable media entry; flags such as isFavourite or isHidden change only through copy().
 */
data class UriWrapper(
    val uri: Uri,
    val name: String,
    val duration: Int?,
    val size: Int,
    val path: String,
    val pathSelected: Boolean,
    val isVideo: Boolean,
    val dateAdded: Long,
    val isFavourite: Boolean,
    val isHidden: Boolean,
    val inAppTrashed: Boolean
)
