/*
 * Room data-access code that maps StudyRecordEntity objects to rows of study_record_t. The
 * constructor prepares three statement adapters: insert, delete by rid, and full-row update by
 * rid. The write methods run these adapters inside a transaction on the shared RoomDatabase. The
 * read methods build a query, look up every column index by name, then copy each cursor column
 * into a new entity, turning SQL NULL into Java null for the nullable fields. Each method asserts
 * it is not inside a suspending transaction, and the read methods free their cursor and statement
 * in finally blocks.
 */
package com.dallalor.zenratia.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StudyRecordDao_Impl implements StudyRecordDao {
  /**
   * The database shared by all adapters and queries; every transaction in this class is begun and
   * ended on it.
   */
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused for every call to insert.
   */
  private final EntityInsertionAdapter<StudyRecordEntity> __insertionAdapterOfStudyRecordEntity;

  /**
   * Deletes by primary key only; all other fields of the passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<StudyRecordEntity> __deletionAdapterOfStudyRecordEntity;

  /**
   * Rewrites every column of the row whose rid matches the entity.
   */
  private final EntityDeletionOrUpdateAdapter<StudyRecordEntity> __updateAdapterOfStudyRecordEntity;

  public StudyRecordDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfStudyRecordEntity = new EntityInsertionAdapter<StudyRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rid of 0 into NULL, so SQLite assigns a new key, while any nonzero
        // rid is stored as given. For example, inserting an entity with rid 0 lets the database
        // choose the key, but rid 7 is inserted as 7. OR ABORT makes a clash on an existing rid
        // fail the statement and thus the insert.
        return "INSERT OR ABORT INTO `study_record_t` (`rid`,`userID`,`pushStatus`,`flowID`,`flowStartTime`,`prodID`,`prodSpecsDetailID`,`videoID`,`liveID`,`documentID`,`videoLength`,`videoAnchor`,`duration`,`channelID`,`taskID`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudyRecordEntity value) {
        stmt.bindLong(1, value.rid);
        if (value.userID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userID);
        }
        stmt.bindLong(3, value.pushStatus);
        if (value.flowID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.flowID);
        }
        if (value.flowStartTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.flowStartTime);
        }
        if (value.prodID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.prodID);
        }
        if (value.prodSpecsDetailID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.prodSpecsDetailID);
        }
        if (value.videoID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.videoID);
        }
        if (value.liveID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.liveID);
        }
        if (value.documentID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.documentID);
        }
        // videoLength and videoAnchor are boxed Integers, so a null field is stored as SQL NULL
        // rather than as 0.
        if (value.videoLength == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.videoLength);
        }
        if (value.videoAnchor == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.videoAnchor);
        }
        stmt.bindLong(13, value.duration);
        if (value.channelID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.channelID);
        }
        if (value.taskID == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.taskID);
        }
      }
    };
    this.__deletionAdapterOfStudyRecordEntity = new EntityDeletionOrUpdateAdapter<StudyRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Only rid identifies the row; if no row has that rid, nothing is deleted.
        return "DELETE FROM `study_record_t` WHERE `rid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudyRecordEntity value) {
        stmt.bindLong(1, value.rid);
      }
    };
    this.__updateAdapterOfStudyRecordEntity = new EntityDeletionOrUpdateAdapter<StudyRecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `study_record_t` SET `rid` = ?,`userID` = ?,`pushStatus` = ?,`flowID` = ?,`flowStartTime` = ?,`prodID` = ?,`prodSpecsDetailID` = ?,`videoID` = ?,`liveID` = ?,`documentID` = ?,`videoLength` = ?,`videoAnchor` = ?,`duration` = ?,`channelID` = ?,`taskID` = ? WHERE `rid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudyRecordEntity value) {
        stmt.bindLong(1, value.rid);
        if (value.userID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userID);
        }
        stmt.bindLong(3, value.pushStatus);
        if (value.flowID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.flowID);
        }
        if (value.flowStartTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.flowStartTime);
        }
        if (value.prodID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.prodID);
        }
        if (value.prodSpecsDetailID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.prodSpecsDetailID);
        }
        if (value.videoID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.videoID);
        }
        if (value.liveID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.liveID);
        }
        if (value.documentID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.documentID);
        }
        if (value.videoLength == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.videoLength);
        }
        if (value.videoAnchor == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.videoAnchor);
        }
        stmt.bindLong(13, value.duration);
        if (value.channelID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.channelID);
        }
        if (value.taskID == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.taskID);
        }
        // This fills the WHERE rid = ? placeholder; the SET part above already used rid for
        // position 1.
        stmt.bindLong(16, value.rid);
      }
    };
  }

  @Override
  public void insert(final StudyRecordEntity insert) {
    // Fails fast when a suspending transaction is active on this database, because this blocking
    // call must not join it.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfStudyRecordEntity.insert(insert);
      // Marks the work for commit; the commit only happens when endTransaction runs in the finally
      // block.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final StudyRecordEntity entity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfStudyRecordEntity.handle(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final StudyRecordEntity entity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfStudyRecordEntity.handle(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<StudyRecordEntity> getAll() {
    final String _sql = "SELECT * FROM study_record_t";
    // The query takes no bind arguments; the pooled statement is handed back by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // Passing false reads the cursor directly instead of first copying it into memory, so it must
    // stay open until mapping is done.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop, and a missing column throws
      // rather than silently reading the wrong field.
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfPushStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pushStatus");
      final int _cursorIndexOfFlowID = CursorUtil.getColumnIndexOrThrow(_cursor, "flowID");
      final int _cursorIndexOfFlowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flowStartTime");
      final int _cursorIndexOfProdID = CursorUtil.getColumnIndexOrThrow(_cursor, "prodID");
      final int _cursorIndexOfProdSpecsDetailID = CursorUtil.getColumnIndexOrThrow(_cursor, "prodSpecsDetailID");
      final int _cursorIndexOfVideoID = CursorUtil.getColumnIndexOrThrow(_cursor, "videoID");
      final int _cursorIndexOfLiveID = CursorUtil.getColumnIndexOrThrow(_cursor, "liveID");
      final int _cursorIndexOfDocumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "documentID");
      final int _cursorIndexOfVideoLength = CursorUtil.getColumnIndexOrThrow(_cursor, "videoLength");
      final int _cursorIndexOfVideoAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "videoAnchor");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfChannelID = CursorUtil.getColumnIndexOrThrow(_cursor, "channelID");
      final int _cursorIndexOfTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskID");
      // Sized to the row count so the list does not grow while rows are added.
      final List<StudyRecordEntity> _result = new ArrayList<StudyRecordEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StudyRecordEntity _item;
        _item = new StudyRecordEntity();
        // rid, pushStatus and duration are read without a null check because the entity holds them
        // as primitive ints.
        _item.rid = _cursor.getInt(_cursorIndexOfRid);
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _item.userID = null;
        } else {
          _item.userID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.pushStatus = _cursor.getInt(_cursorIndexOfPushStatus);
        if (_cursor.isNull(_cursorIndexOfFlowID)) {
          _item.flowID = null;
        } else {
          _item.flowID = _cursor.getString(_cursorIndexOfFlowID);
        }
        if (_cursor.isNull(_cursorIndexOfFlowStartTime)) {
          _item.flowStartTime = null;
        } else {
          _item.flowStartTime = _cursor.getString(_cursorIndexOfFlowStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfProdID)) {
          _item.prodID = null;
        } else {
          _item.prodID = _cursor.getString(_cursorIndexOfProdID);
        }
        if (_cursor.isNull(_cursorIndexOfProdSpecsDetailID)) {
          _item.prodSpecsDetailID = null;
        } else {
          _item.prodSpecsDetailID = _cursor.getString(_cursorIndexOfProdSpecsDetailID);
        }
        if (_cursor.isNull(_cursorIndexOfVideoID)) {
          _item.videoID = null;
        } else {
          _item.videoID = _cursor.getString(_cursorIndexOfVideoID);
        }
        if (_cursor.isNull(_cursorIndexOfLiveID)) {
          _item.liveID = null;
        } else {
          _item.liveID = _cursor.getString(_cursorIndexOfLiveID);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentID)) {
          _item.documentID = null;
        } else {
          _item.documentID = _cursor.getString(_cursorIndexOfDocumentID);
        }
        // The null check keeps SQL NULL as null in the boxed field instead of turning it into an
        // int.
        if (_cursor.isNull(_cursorIndexOfVideoLength)) {
          _item.videoLength = null;
        } else {
          _item.videoLength = _cursor.getInt(_cursorIndexOfVideoLength);
        }
        if (_cursor.isNull(_cursorIndexOfVideoAnchor)) {
          _item.videoAnchor = null;
        } else {
          _item.videoAnchor = _cursor.getInt(_cursorIndexOfVideoAnchor);
        }
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfChannelID)) {
          _item.channelID = null;
        } else {
          _item.channelID = _cursor.getString(_cursorIndexOfChannelID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskID)) {
          _item.taskID = null;
        } else {
          _item.taskID = _cursor.getString(_cursorIndexOfTaskID);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement here frees both even when a column lookup
      // or read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StudyRecordEntity get(final String flowID) {
    final String _sql = "SELECT * FROM study_record_t WHERE flowID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null flowID is bound as NULL, and flowID=NULL is never true in SQL, so passing null always
    // yields null.
    if (flowID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, flowID);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfRid = CursorUtil.getColumnIndexOrThrow(_cursor, "rid");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfPushStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "pushStatus");
      final int _cursorIndexOfFlowID = CursorUtil.getColumnIndexOrThrow(_cursor, "flowID");
      final int _cursorIndexOfFlowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "flowStartTime");
      final int _cursorIndexOfProdID = CursorUtil.getColumnIndexOrThrow(_cursor, "prodID");
      final int _cursorIndexOfProdSpecsDetailID = CursorUtil.getColumnIndexOrThrow(_cursor, "prodSpecsDetailID");
      final int _cursorIndexOfVideoID = CursorUtil.getColumnIndexOrThrow(_cursor, "videoID");
      final int _cursorIndexOfLiveID = CursorUtil.getColumnIndexOrThrow(_cursor, "liveID");
      final int _cursorIndexOfDocumentID = CursorUtil.getColumnIndexOrThrow(_cursor, "documentID");
      final int _cursorIndexOfVideoLength = CursorUtil.getColumnIndexOrThrow(_cursor, "videoLength");
      final int _cursorIndexOfVideoAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "videoAnchor");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfChannelID = CursorUtil.getColumnIndexOrThrow(_cursor, "channelID");
      final int _cursorIndexOfTaskID = CursorUtil.getColumnIndexOrThrow(_cursor, "taskID");
      final StudyRecordEntity _result;
      // If several rows share the flowID, only the first row the query returns is used and the
      // rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new StudyRecordEntity();
        _result.rid = _cursor.getInt(_cursorIndexOfRid);
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _result.userID = null;
        } else {
          _result.userID = _cursor.getString(_cursorIndexOfUserID);
        }
        _result.pushStatus = _cursor.getInt(_cursorIndexOfPushStatus);
        if (_cursor.isNull(_cursorIndexOfFlowID)) {
          _result.flowID = null;
        } else {
          _result.flowID = _cursor.getString(_cursorIndexOfFlowID);
        }
        if (_cursor.isNull(_cursorIndexOfFlowStartTime)) {
          _result.flowStartTime = null;
        } else {
          _result.flowStartTime = _cursor.getString(_cursorIndexOfFlowStartTime);
        }
        if (_cursor.isNull(_cursorIndexOfProdID)) {
          _result.prodID = null;
        } else {
          _result.prodID = _cursor.getString(_cursorIndexOfProdID);
        }
        if (_cursor.isNull(_cursorIndexOfProdSpecsDetailID)) {
          _result.prodSpecsDetailID = null;
        } else {
          _result.prodSpecsDetailID = _cursor.getString(_cursorIndexOfProdSpecsDetailID);
        }
        if (_cursor.isNull(_cursorIndexOfVideoID)) {
          _result.videoID = null;
        } else {
          _result.videoID = _cursor.getString(_cursorIndexOfVideoID);
        }
        if (_cursor.isNull(_cursorIndexOfLiveID)) {
          _result.liveID = null;
        } else {
          _result.liveID = _cursor.getString(_cursorIndexOfLiveID);
        }
        if (_cursor.isNull(_cursorIndexOfDocumentID)) {
          _result.documentID = null;
        } else {
          _result.documentID = _cursor.getString(_cursorIndexOfDocumentID);
        }
        if (_cursor.isNull(_cursorIndexOfVideoLength)) {
          _result.videoLength = null;
        } else {
          _result.videoLength = _cursor.getInt(_cursorIndexOfVideoLength);
        }
        if (_cursor.isNull(_cursorIndexOfVideoAnchor)) {
          _result.videoAnchor = null;
        } else {
          _result.videoAnchor = _cursor.getInt(_cursorIndexOfVideoAnchor);
        }
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        if (_cursor.isNull(_cursorIndexOfChannelID)) {
          _result.channelID = null;
        } else {
          _result.channelID = _cursor.getString(_cursorIndexOfChannelID);
        }
        if (_cursor.isNull(_cursorIndexOfTaskID)) {
          _result.taskID = null;
        } else {
          _result.taskID = _cursor.getString(_cursorIndexOfTaskID);
        }
      } else {
        // No row has this flowID, so the caller receives null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every field maps to a plain SQLite type and needs no
   * TypeConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
