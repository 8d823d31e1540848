/*
 * Defines a Room row in images_table, keyed by the media Uri; dateAdded, isFavourite and isHidden
 * are stored under the renamed columns added, favorite and hidden, and other fields under their
 * own names.
 */
package at.TelvoLio.androidgroup.randomgallery.db

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "images_table")
data class UriWrapper(
    @PrimaryKey val uri: Uri,
    val name: String,
    val duration: Int?,
    val size: Int,
    val path: String,
    val pathSelected: Boolean,
    val isVideo: Boolean,
    @ColumnInfo(name = "added") val dateAdded: Long,
    @ColumnInfo(name = "favorite") val isFavourite: Boolean,
    @ColumnInfo(name = "hidden") val isHidden: Boolean,
    val inAppTrashed: Boolean
)
