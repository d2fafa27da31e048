/*
 * Builds the Room open helper for a single table and hands out one shared StudyRecordDao. The
 * delegate creates the table and its master row on first open, checks the schema on open, and
 * forwards create, open and destructive-migration events to the registered callbacks.
 * clearAllTables empties the table inside a transaction and then compacts the file.
 */
package com.dallalor.zenratia.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation for AppDatabase, written by hand like StudyRecordDao_Impl (no
 * annotation processing): the table study_record_t, whose columns follow the DAO's SQL and the
 * StudyRecordEntity fields.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * rid is an autoincrementing key, and pushStatus and duration are the only data columns marked
   * NOT NULL. There are 15 columns in all, and onValidateSchema checks exactly that count.
   */
  private static final String CREATE_STUDY_RECORD = "CREATE TABLE IF NOT EXISTS `study_record_t` (`rid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userID` TEXT, `pushStatus` INTEGER NOT NULL, `flowID` TEXT, `flowStartTime` TEXT, `prodID` TEXT, `prodSpecsDetailID` TEXT, `videoID` TEXT, `liveID` TEXT, `documentID` TEXT, `videoLength` INTEGER, `videoAnchor` INTEGER, `duration` INTEGER NOT NULL, `channelID` TEXT, `taskID` TEXT)";

  /**
   * Stored in room_master_table on create and passed to RoomOpenHelper as both identity hashes.
   * Room compares it with the stored value on open, so changing it without a migration makes
   * existing files fail that check.
   */
  private static final String IDENTITY_HASH = "5f1c2b0e8d7a4c3b9e6f0a1d2c3b4a59";

  /**
   * Volatile so that the double-checked creation in studyRecordDao publishes a fully built DAO to
   * other threads.
   */
  private volatile StudyRecordDao _studyRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version that Room compares with the version stored
    // in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_STUDY_RECORD);
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE keeps the master table at a single row that holds the current hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `study_record_t`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection and starts invalidation tracking before user callbacks run, so
        // those callbacks can already use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final TableInfo _existing = TableInfo.read(_db, "study_record_t");
        // Only the column count is checked. Any 15 columns pass whatever their names or types, and
        // any other count makes Room reject the file, with the found table info in the message.
        if (_existing.columns.size() != 15) {
          return new RoomOpenHelper.ValidationResult(false, "study_record_t(com.dallalor.zenratia.db.StudyRecordEntity).\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "study_record_t");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `study_record_t`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, whether or not the delete succeeded. A full WAL checkpoint
      // comes first, and VACUUM runs only when no outer transaction is still open, because SQLite
      // refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StudyRecordDao.class, StudyRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public StudyRecordDao studyRecordDao() {
    // Lock-free fast path; the synchronized block checks again so that only one DAO instance is
    // ever created.
    if (_studyRecordDao != null) {
      return _studyRecordDao;
    } else {
      synchronized (this) {
        if (_studyRecordDao == null) {
          _studyRecordDao = new StudyRecordDao_Impl(this);
        }
        return _studyRecordDao;
      }
    }
  }
}
