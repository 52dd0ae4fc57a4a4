/*
 * Stores and reads cached exam progress in two tables, examCaches and paperCaches, on behalf of
 * the ExamDao interface. Each row flattens a SaveExamBean into three columns: its exam list is
 * turned into a string by TypeCover.listToS on write and back by stringToL on read, alongside
 * subId and hasGoneTime. Insert, delete and update statements are prepared once in the constructor
 * as adapters over the shared RoomDatabase, and each write method reuses one of them inside its
 * own transaction. Every method is a suspend function through its Continuation argument, with the
 * work handed to CoroutinesRoom.execute.
 */
package solleto.com.shenzhi.solleto.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import solleto.com.shenzhi.solleto.content.newexam.ExamBean;
import solleto.com.shenzhi.solleto.content.newexam.SaveExamBean;

@SuppressWarnings("unchecked")
public final class ExamDao_Impl implements ExamDao {
  /**
   * Database shared by every adapter and query below; all statements run against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused on each insertCacheExam call, so its statement text
   * is prepared only once.
   */
  private final EntityInsertionAdapter<ExamCache> __insertionAdapterOfExamCache;

  private final EntityInsertionAdapter<PaperCache> __insertionAdapterOfPaperCache;

  private final EntityDeletionOrUpdateAdapter<ExamCache> __deletionAdapterOfExamCache;

  private final EntityDeletionOrUpdateAdapter<PaperCache> __deletionAdapterOfPaperCache;

  private final EntityDeletionOrUpdateAdapter<ExamCache> __updateAdapterOfExamCache;

  private final EntityDeletionOrUpdateAdapter<PaperCache> __updateAdapterOfPaperCache;

  public ExamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the INSERT must match the bind indexes 1 to 7 below; changing one without
    // the other shifts values into the wrong columns.
    this.__insertionAdapterOfExamCache = new EntityInsertionAdapter<ExamCache>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a new ExamCache whose id is still 0
        // inserts NULL rather than 0 in the id column. OR ABORT makes a constraint clash fail the
        // statement and, through the surrounding transaction, the whole call.
        return "INSERT OR ABORT INTO `examCaches` (`id`,`level`,`examId`,`updateTime`,`exams`,`subId`,`hasGoneTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamCache value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        stmt.bindLong(3, value.getExamId());
        stmt.bindLong(4, value.getUpdateTime());
        // The embedded SaveExamBean may be absent; then its three columns are all written as NULL,
        // which is exactly the pattern the read methods map back to a null bean.
        SaveExamBean _tmpExamCacheData = value.getExamCacheData();
        if (_tmpExamCacheData != null) {
          final String _tmp;
          // If listToS returns null, NULL is written instead of a string.
          _tmp = TypeCover.INSTANCE.listToS(_tmpExamCacheData.getExams());
          if (_tmp == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmp);
          }
          stmt.bindLong(6, _tmpExamCacheData.getSubId());
          stmt.bindLong(7, _tmpExamCacheData.getHasGoneTime());
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    // Same flattening as the exam insert, but paperId and type replace level, examId and
    // updateTime, so the embedded columns sit at indexes 4 to 6.
    this.__insertionAdapterOfPaperCache = new EntityInsertionAdapter<PaperCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `paperCaches` (`id`,`paperId`,`type`,`exams`,`subId`,`hasGoneTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaperCache value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPaperId());
        stmt.bindLong(3, value.getType());
        SaveExamBean _tmpExamCacheData = value.getExamCacheData();
        if (_tmpExamCacheData != null) {
          final String _tmp;
          _tmp = TypeCover.INSTANCE.listToS(_tmpExamCacheData.getExams());
          if (_tmp == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmp);
          }
          stmt.bindLong(5, _tmpExamCacheData.getSubId());
          stmt.bindLong(6, _tmpExamCacheData.getHasGoneTime());
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
      }
    };
    // Deletion matches on id alone, so every other field of the passed entity is ignored; an id
    // with no row deletes nothing.
    this.__deletionAdapterOfExamCache = new EntityDeletionOrUpdateAdapter<ExamCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `examCaches` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamCache value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Same id-only match for paperCaches.
    this.__deletionAdapterOfPaperCache = new EntityDeletionOrUpdateAdapter<PaperCache>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `paperCaches` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaperCache value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfExamCache = new EntityDeletionOrUpdateAdapter<ExamCache>(__db) {
      @Override
      public String createQuery() {
        // The UPDATE rewrites every column, id included, and finds the row by that same id. So id
        // is bound twice: as the new value at index 1 and as the key at index 8.
        return "UPDATE OR ABORT `examCaches` SET `id` = ?,`level` = ?,`examId` = ?,`updateTime` = ?,`exams` = ?,`subId` = ?,`hasGoneTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamCache value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLevel());
        stmt.bindLong(3, value.getExamId());
        stmt.bindLong(4, value.getUpdateTime());
        // Same null-bean handling as the insert: a missing SaveExamBean clears exams, subId and
        // hasGoneTime to NULL in the stored row.
        SaveExamBean _tmpExamCacheData = value.getExamCacheData();
        if (_tmpExamCacheData != null) {
          final String _tmp;
          _tmp = TypeCover.INSTANCE.listToS(_tmpExamCacheData.getExams());
          if (_tmp == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmp);
          }
          stmt.bindLong(6, _tmpExamCacheData.getSubId());
          stmt.bindLong(7, _tmpExamCacheData.getHasGoneTime());
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        // Key for the WHERE clause; the row changed is the one whose id equals the entity's
        // current id.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__updateAdapterOfPaperCache = new EntityDeletionOrUpdateAdapter<PaperCache>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: six column values, then the WHERE id at index 7.
        return "UPDATE OR ABORT `paperCaches` SET `id` = ?,`paperId` = ?,`type` = ?,`exams` = ?,`subId` = ?,`hasGoneTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PaperCache value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPaperId());
        stmt.bindLong(3, value.getType());
        SaveExamBean _tmpExamCacheData = value.getExamCacheData();
        if (_tmpExamCacheData != null) {
          final String _tmp;
          _tmp = TypeCover.INSTANCE.listToS(_tmpExamCacheData.getExams());
          if (_tmp == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmp);
          }
          stmt.bindLong(5, _tmpExamCacheData.getSubId());
          stmt.bindLong(6, _tmpExamCacheData.getHasGoneTime());
        } else {
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
        stmt.bindLong(7, value.getId());
      }
    };
  }

  /**
   * No converter classes need to be supplied from outside, since TypeCover is called directly
   * through its INSTANCE.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object deleteCacheExam(final ExamCache examCache, final Continuation<? super Unit> continuation) {
    // true runs the callable in a transaction context. Inside, setTransactionSuccessful is reached
    // only if handle returns, so an exception skips it and endTransaction in finally rolls the
    // delete back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfExamCache.handle(examCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteCachePaper(final PaperCache paperCache, final Continuation<? super Unit> continuation) {
    // Same transaction pattern as deleteCacheExam, against paperCaches.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPaperCache.handle(paperCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllCacheAffairsExam(final Continuation<? super List<ExamCache>> continuation) {
    // Only rows with level 0, newest updateTime first. getAllCacheSpecialExam uses level != 0, so
    // between them the two queries return every row whose level is not NULL.
    final String _sql = "select * from examCaches where level = 0 ORDER BY updateTime DESC";
    // Zero bind arguments because the query text has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed to execute so that cancelling the calling coroutine can cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExamCache>>() {
      @Override
      public List<ExamCache> call() throws Exception {
        // The cursor is used directly rather than copied into memory first.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop; a missing column throws
          // here instead of reading a bad index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExams = CursorUtil.getColumnIndexOrThrow(_cursor, "exams");
          final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
          final int _cursorIndexOfHasGoneTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGoneTime");
          // Capacity is the row count; no matching rows gives an empty list, never null.
          final List<ExamCache> _result = new ArrayList<ExamCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExamCache _item;
            final SaveExamBean _tmpExamCacheData;
            // The bean is null only when all three of its columns are NULL, matching how the write
            // adapters store an absent bean. If even one of them holds a value, a SaveExamBean is
            // built from what the columns give.
            if (_cursor.isNull(_cursorIndexOfExams) && _cursor.isNull(_cursorIndexOfSubId) && _cursor.isNull(_cursorIndexOfHasGoneTime)) {
              _tmpExamCacheData = null;
            } else {
              final ArrayList<ExamBean> _tmpExams;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfExams)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfExams);
              }
              // A NULL exams column reaches stringToL as null; its result for that case is left to
              // TypeCover.
              _tmpExams = TypeCover.INSTANCE.stringToL(_tmp);
              final int _tmpSubId;
              _tmpSubId = _cursor.getInt(_cursorIndexOfSubId);
              final long _tmpHasGoneTime;
              _tmpHasGoneTime = _cursor.getLong(_cursorIndexOfHasGoneTime);
              _tmpExamCacheData = new SaveExamBean(_tmpExams,_tmpSubId,_tmpHasGoneTime);
            }
            // ExamCache is built with its no-argument constructor and filled through setters, with
            // the bean attached after the scalar columns.
            _item = new ExamCache();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            _item.setLevel(_tmpLevel);
            final int _tmpExamId;
            _tmpExamId = _cursor.getInt(_cursorIndexOfExamId);
            _item.setExamId(_tmpExamId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            _item.setExamCacheData(_tmpExamCacheData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both cleanups run in finally, on success and on exceptions alike; the pooled statement
          // is released and must not be used again.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllCacheSpecialExam(final Continuation<? super List<ExamCache>> continuation) {
    // Inverse filter of getAllCacheAffairsExam: every row whose level is not 0, newest first.
    final String _sql = "select * from examCaches where level != 0 ORDER BY updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExamCache>>() {
      @Override
      public List<ExamCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExams = CursorUtil.getColumnIndexOrThrow(_cursor, "exams");
          final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
          final int _cursorIndexOfHasGoneTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGoneTime");
          final List<ExamCache> _result = new ArrayList<ExamCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExamCache _item;
            final SaveExamBean _tmpExamCacheData;
            if (_cursor.isNull(_cursorIndexOfExams) && _cursor.isNull(_cursorIndexOfSubId) && _cursor.isNull(_cursorIndexOfHasGoneTime)) {
              _tmpExamCacheData = null;
            } else {
              final ArrayList<ExamBean> _tmpExams;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfExams)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfExams);
              }
              _tmpExams = TypeCover.INSTANCE.stringToL(_tmp);
              final int _tmpSubId;
              _tmpSubId = _cursor.getInt(_cursorIndexOfSubId);
              final long _tmpHasGoneTime;
              _tmpHasGoneTime = _cursor.getLong(_cursorIndexOfHasGoneTime);
              _tmpExamCacheData = new SaveExamBean(_tmpExams,_tmpSubId,_tmpHasGoneTime);
            }
            _item = new ExamCache();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            _item.setLevel(_tmpLevel);
            final int _tmpExamId;
            _tmpExamId = _cursor.getInt(_cursorIndexOfExamId);
            _item.setExamId(_tmpExamId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            _item.setExamCacheData(_tmpExamCacheData);
            _result.add(_item);
          }
          // As with the level-0 query, no match returns an empty list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getCacheExam(final int level, final int examId,
      final Continuation<? super ExamCache> continuation) {
    // level and examId are bound at indexes 1 and 2 in that order; swapping the binds would search
    // the wrong columns.
    final String _sql = "select * from examCaches where level = ? and examId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level);
    _argIndex = 2;
    _statement.bindLong(_argIndex, examId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExamCache>() {
      @Override
      public ExamCache call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExams = CursorUtil.getColumnIndexOrThrow(_cursor, "exams");
          final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
          final int _cursorIndexOfHasGoneTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGoneTime");
          final ExamCache _result;
          // Only the first row is read. No match gives null, and if several rows share this level
          // and examId, the row returned is not fixed because the query has no ORDER BY.
          if(_cursor.moveToFirst()) {
            final ExamCache _tmp_1;
            final SaveExamBean _tmpExamCacheData;
            if (_cursor.isNull(_cursorIndexOfExams) && _cursor.isNull(_cursorIndexOfSubId) && _cursor.isNull(_cursorIndexOfHasGoneTime)) {
              _tmpExamCacheData = null;
            } else {
              final ArrayList<ExamBean> _tmpExams;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfExams)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfExams);
              }
              _tmpExams = TypeCover.INSTANCE.stringToL(_tmp);
              final int _tmpSubId;
              _tmpSubId = _cursor.getInt(_cursorIndexOfSubId);
              final long _tmpHasGoneTime;
              _tmpHasGoneTime = _cursor.getLong(_cursorIndexOfHasGoneTime);
              _tmpExamCacheData = new SaveExamBean(_tmpExams,_tmpSubId,_tmpHasGoneTime);
            }
            _tmp_1 = new ExamCache();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _tmp_1.setId(_tmpId);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            _tmp_1.setLevel(_tmpLevel);
            final int _tmpExamId;
            _tmpExamId = _cursor.getInt(_cursorIndexOfExamId);
            _tmp_1.setExamId(_tmpExamId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _tmp_1.setUpdateTime(_tmpUpdateTime);
            _tmp_1.setExamCacheData(_tmpExamCacheData);
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getCachePaper(final int paperId, final int type,
      final Continuation<? super PaperCache> continuation) {
    // Finds a paper cache by paperId and type, bound in that order at indexes 1 and 2.
    final String _sql = "select * from paperCaches where paperId=? and type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, paperId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PaperCache>() {
      @Override
      public PaperCache call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPaperId = CursorUtil.getColumnIndexOrThrow(_cursor, "paperId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfExams = CursorUtil.getColumnIndexOrThrow(_cursor, "exams");
          final int _cursorIndexOfSubId = CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
          final int _cursorIndexOfHasGoneTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hasGoneTime");
          final PaperCache _result;
          // As in getCacheExam, this yields the first matching row or null. PaperCache has no
          // level or updateTime, so only id, paperId, type and the bean are set.
          if(_cursor.moveToFirst()) {
            final PaperCache _tmp_1;
            final SaveExamBean _tmpExamCacheData;
            if (_cursor.isNull(_cursorIndexOfExams) && _cursor.isNull(_cursorIndexOfSubId) && _cursor.isNull(_cursorIndexOfHasGoneTime)) {
              _tmpExamCacheData = null;
            } else {
              final ArrayList<ExamBean> _tmpExams;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfExams)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfExams);
              }
              _tmpExams = TypeCover.INSTANCE.stringToL(_tmp);
              final int _tmpSubId;
              _tmpSubId = _cursor.getInt(_cursorIndexOfSubId);
              final long _tmpHasGoneTime;
              _tmpHasGoneTime = _cursor.getLong(_cursorIndexOfHasGoneTime);
              _tmpExamCacheData = new SaveExamBean(_tmpExams,_tmpSubId,_tmpHasGoneTime);
            }
            _tmp_1 = new PaperCache();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _tmp_1.setId(_tmpId);
            final int _tmpPaperId;
            _tmpPaperId = _cursor.getInt(_cursorIndexOfPaperId);
            _tmp_1.setPaperId(_tmpPaperId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _tmp_1.setType(_tmpType);
            _tmp_1.setExamCacheData(_tmpExamCacheData);
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertCacheExam(final ExamCache examCache, final Continuation<? super Unit> continuation) {
    // A constraint failure raised by OR ABORT skips setTransactionSuccessful, so endTransaction
    // undoes the insert and the exception reaches the caller.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Any id the database gives the new row is not returned by this method.
          __insertionAdapterOfExamCache.insert(examCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertCachePaper(final PaperCache paperCache, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same transaction pattern as insertCacheExam, for the paperCaches table.
          __insertionAdapterOfPaperCache.insert(paperCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCacheExam(final ExamCache examCache, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE keyed by id; an entity whose id matches no row changes nothing.
          __updateAdapterOfExamCache.handle(examCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCachePaper(final PaperCache paperCache, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Updates paperCaches by id. All six columns are rewritten, so a null bean clears the
          // stored exams, subId and hasGoneTime.
          __updateAdapterOfPaperCache.handle(paperCache);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
