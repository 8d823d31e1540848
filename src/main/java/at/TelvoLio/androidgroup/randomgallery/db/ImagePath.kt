/*
 * Room entity for folders, plus a relation loading each folder with its images.
 */
package at.TelvoLio.androidgroup.randomgallery.db

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Relation

/**
 * Order of ImageDao's ORDER BY added: newest first.
 */
const val CONVERSION_TO_SQL = " DESC"

/**
 * A folder holding images, and whether its images are shown in the random modes.
 */
@Entity(tableName = "paths_table")
data class ImagePath(
    @PrimaryKey val path: String,
    val selected: Boolean = true
)

data class ImagePathWithImages(
    @Embedded val imagePath: ImagePath,
    @Relation(parentColumn = "path", entityColumn = "path")
    val images: List<UriWrapper>
)
