/*
 * Declares the Room queries over images_table and paths_table. It covers random single picks by
 * the favorite or hidden flag, listings sorted by the added column, and inserts that either ignore
 * or replace on conflict. It also has relation queries that load each path together with its
 * images.
 */
package at.TelvoLio.androidgroup.randomgallery.db

import android.net.Uri
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import androidx.room.Update

@Dao
@TypeConverters(Converters::class)
interface ImageDao {

    /** IMAGES **/


    @Query("SELECT * from images_table WHERE favorite = :fav ORDER BY RANDOM() LIMIT 1")
    suspend fun getImagesFav(fav: Boolean): List<UriWrapper>
    /**
     * LIMIT 1 makes the list hold at most one random row, and it is empty when nothing matches.
     */
    @Query("SELECT * from images_table WHERE hidden = :hidden ORDER BY RANDOM() LIMIT 1")
    suspend fun getImagesHidden(hidden: Boolean): List<UriWrapper>


    /**
     * Converters turns the Uri into its string, so only rows whose stored string is identical
     * match.
     */
    @Query("SELECT * from images_table WHERE uri = :uri ORDER BY added$CONVERSION_TO_SQL")
    suspend fun getImage(uri: Uri): List<UriWrapper>
    @Query("SELECT * from images_table ORDER BY added$CONVERSION_TO_SQL LIMIT 1")
    suspend fun getImages(): List<UriWrapper>
    @Query("SELECT * from images_table ORDER BY added$CONVERSION_TO_SQL")
    suspend fun getAllImages(): List<UriWrapper>

    /**
     * The time is joined into a modifier, so 3 becomes '-3 months'. This compares added as text
     * against local time three months back.
     */
    @Query("SELECT * FROM images_table WHERE added >= datetime('now', 'localtime', '-' || :time || ' months') ORDER BY added$CONVERSION_TO_SQL")
    suspend fun getImagesRecent(time: Long): List<UriWrapper>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertImage(uri: UriWrapper)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun replaceImage(uri: UriWrapper)

    /**
     * The returned count is 0 when no row shares the entity's primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateImage(uri: UriWrapper): Int

    @Delete
    suspend fun deleteImage(uri: UriWrapper): Int



    /** PATHS **/

    @Query("SELECT * from paths_table ORDER BY path ASC")
    suspend fun getImagePaths(): List<ImagePath>

    @Transaction
    @Query("SELECT * FROM paths_table WHERE path = :path")
    suspend fun getImagesAtPath(path: String): List<ImagePathWithImages>

    @Transaction
    @Query("SELECT * FROM paths_table")
    suspend fun getAllImgPaths(): List<ImagePathWithImages>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPath(path: ImagePath)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun replacePath(path: ImagePath)


}
