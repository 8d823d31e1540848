package at.TelvoLio.androidgroup.randomgallery.db

import android.net.Uri
import androidx.room.TypeConverter

/**
 * Room type converters that store a [Uri] as its string form.
 */
class Converters {
    /**
     * Turns the stored string back into a Uri, the inverse of uriToString.
     */
    @TypeConverter
    fun uriFromString(value: String): Uri = Uri.parse(value) ?: Uri.EMPTY
    @TypeConverter
    fun uriToString(uri: Uri): String = uri.toString()
}
