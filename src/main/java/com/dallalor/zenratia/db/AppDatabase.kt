/*
 * Room database for the study_record table, reached through a lazily built process-wide instance
 * whose DAO the study-record code uses.
 */
package com.dallalor.zenratia.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dallalor.zenratia.HlsApp

@Database(entities = [StudyRecordEntity::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
    abstract fun studyRecordDao():StudyRecordDao

    companion object{
        private var instance : AppDatabase? = null

        /**
         * Synchronized so concurrent first callers build only one instance; queries may run on the
         * main thread, and a version change with no migration path drops and recreates the tables.
         */
        @Synchronized
        fun getInstance():AppDatabase{
            if(instance == null){
                // Needs HlsApp.getInstance() to be non-null, so the application must exist before
                // the first call.
                instance = Room.databaseBuilder(HlsApp.getInstance()!!,
                    AppDatabase::class.java, "zenratia_db" )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigrationOnDowngrade()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }

        // 数据库的新旧版本的数据迁移数据操作逻辑
        // 迁移的时候，思考。1.升级的版本 2.是否需要修改数据的表结构。
        val MIGRATION_1_2: Migration = object :Migration(1,2){
            // Runs no SQL, so this step changes only the version number.
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
    }
}
