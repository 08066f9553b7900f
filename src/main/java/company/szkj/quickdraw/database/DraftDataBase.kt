/*
 * Room database holding the DraftLocalInfo table, built once per process under the file name
 * data_draft_info and reached through getDataBase, which supplies the DraftDao. The schema is at
 * version 2, and MIGRATION_1_2 adds two columns so that version 1 files keep their rows.
 */
package company.szkj.quickdraw.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * @see DraftLocalInfo 实体类
 * @see DraftDao
 */
@Database(entities = [DraftLocalInfo::class], version = 2, exportSchema = false)
abstract class DraftDataBase : RoomDatabase() {

    abstract fun getDraftDao(): DraftDao


    companion object {

        //线程唯一性
        @Volatile
        var INSTANCE: DraftDataBase? = null

        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE DraftLocalInfo ADD COLUMN drawType INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE DraftLocalInfo ADD COLUMN idResource INTEGER NOT NULL DEFAULT 0")
            }
        }

        fun getDataBase(context: Context): DraftDataBase {
            // Double-checked init: the instance is checked again inside the lock, so two threads
            // that both saw null build it once.
            return INSTANCE ?: synchronized(this) {
                // allowMainThreadQueries lets the blocking DraftDao calls run on the UI thread
                // without Room throwing.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context, DraftDataBase::class.java, "data_draft_info"
                ).allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
