package at.TelvoLio.androidgroup.randomgallery.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import at.TelvoLio.androidgroup.randomgallery.util.GlobalState

/**
 * This class offers an SQLite database to store image URI in as well as paths in.
 */
@Database(
    entities = [UriWrapper::class, ImagePath::class],
    version = 2,
    exportSchema = false,
    autoMigrations = [
    ]
)
@TypeConverters(Converters::class)
abstract class ImageDatabase : RoomDatabase() {

    abstract fun getImageDao(): ImageDao
    companion object {
        // singleton-pattern
        @Volatile // Ensure all threads have instantly updated access to this instance
        private var instance: ImageDatabase? = null
        /**
         * Locking means only one thread builds the database. Later calls return the cached
         * instance.
         */
        fun getInstance(): ImageDatabase = synchronized(this) {
            // If the version changes and no migration is given, all tables are dropped and
            // recreated, so stored images and paths are lost.
            instance ?: Room.databaseBuilder(GlobalState.getAppContext(), ImageDatabase::class.java, "image_db")
                .enableMultiInstanceInvalidation()
                .fallbackToDestructiveMigration()
                .build().also {
                    instance = it
                }
        }
    }
}
