/*
 * Defines the Room database that holds two cache tables, examCaches and paperCaches, and serves
 * one shared ExamDao over them. createOpenHelper gives Room a version-1 delegate, and Room uses
 * that delegate to create, drop, validate and open the schema through the configured SQLite helper
 * factory. createInvalidationTracker registers both tables so that writes to them notify
 * observers. clearAllTables empties both tables in one transaction and then compacts the file.
 * getExamDao builds its ExamDao_Impl lazily on first use and hands that same instance to every
 * later caller.
 */
package solleto.com.shenzhi.solleto.cache;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MyDataBase_Impl extends MyDataBase {
  /**
   * Volatile so the unlocked null check in getExamDao sees the instance only once the synchronized
   * block has fully published it.
   */
  private volatile ExamDao _examDao;

  @Override
  public void clearAllTables() {
    // Room throws here when this runs on the main thread, unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so they commit together; if either statement fails,
      // nothing is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `examCaches`");
      _db.execSQL("DELETE FROM `paperCaches`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is closed even when a delete throws.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main database file before VACUUM
      // rebuilds it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while an outer caller's transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty and only the two
    // entity tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "examCaches","paperCaches");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version; the two hash strings after the delegate are the identity hashes
    // that Room checks when it opens the file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `examCaches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `level` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `exams` TEXT NOT NULL, `subId` INTEGER NOT NULL, `hasGoneTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paperCaches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paperId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `exams` TEXT NOT NULL, `subId` INTEGER NOT NULL, `hasGoneTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table stores the identity hash, and RoomOpenHelper reads it back
        // on later opens to compare with the hash passed to its constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '96e7294d17292d3c6aa05f43b4fbf346')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration; room_master_table is kept, and the INSERT OR REPLACE in
        // createAllTables later overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `examCaches`");
        _db.execSQL("DROP TABLE IF EXISTS `paperCaches`");
        // The null check covers a database that was built without any callbacks.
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
        // The connection is published and invalidation tracking starts before user callbacks run,
        // so queries made inside those callbacks already trigger notifications.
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
        // Drops any FTS sync triggers before migrations run; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the type, whether it is NOT NULL, its primary-key position
        // (1 for id, 0 for the others) and no default. TableInfo.equals compares the columns,
        // foreign keys and indices with what TableInfo.read finds in the file. For example, a
        // nullable exams column would differ in its notNull flag and fail the check.
        final HashMap<String, TableInfo.Column> _columnsExamCaches = new HashMap<String, TableInfo.Column>(7);
        _columnsExamCaches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("examId", new TableInfo.Column("examId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("exams", new TableInfo.Column("exams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCaches.put("hasGoneTime", new TableInfo.Column("hasGoneTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExamCaches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExamCaches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExamCaches = new TableInfo("examCaches", _columnsExamCaches, _foreignKeysExamCaches, _indicesExamCaches);
        final TableInfo _existingExamCaches = TableInfo.read(_db, "examCaches");
        // The first mismatch returns at once with the expected and found layouts, so paperCaches
        // is not checked when examCaches already fails.
        if (! _infoExamCaches.equals(_existingExamCaches)) {
          return new RoomOpenHelper.ValidationResult(false, "examCaches(solleto.com.shenzhi.solleto.cache.ExamCache).\n"
                  + " Expected:\n" + _infoExamCaches + "\n"
                  + " Found:\n" + _existingExamCaches);
        }
        final HashMap<String, TableInfo.Column> _columnsPaperCaches = new HashMap<String, TableInfo.Column>(6);
        _columnsPaperCaches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperCaches.put("paperId", new TableInfo.Column("paperId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperCaches.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperCaches.put("exams", new TableInfo.Column("exams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperCaches.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPaperCaches.put("hasGoneTime", new TableInfo.Column("hasGoneTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaperCaches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaperCaches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaperCaches = new TableInfo("paperCaches", _columnsPaperCaches, _foreignKeysPaperCaches, _indicesPaperCaches);
        final TableInfo _existingPaperCaches = TableInfo.read(_db, "paperCaches");
        if (! _infoPaperCaches.equals(_existingPaperCaches)) {
          return new RoomOpenHelper.ValidationResult(false, "paperCaches(solleto.com.shenzhi.solleto.cache.PaperCache).\n"
                  + " Expected:\n" + _infoPaperCaches + "\n"
                  + " Found:\n" + _existingPaperCaches);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "96e7294d17292d3c6aa05f43b4fbf346", "da63cdb8d59ea4c230b13ecdee641b71");
    // The file name comes from the builder; a null name gives SQLite an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so upgrades depend on whatever migrations the builder
    // supplies.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes ExamDao_Impl needs, so Room can match the converter instances
    // given to the builder with this DAO.
    _typeConvertersMap.put(ExamDao.class, ExamDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ExamDao getExamDao() {
    // Fast path: once the DAO exists, no lock is taken.
    if (_examDao != null) {
      return _examDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so that two threads racing past the first check still create
        // only one instance.
        if(_examDao == null) {
          _examDao = new ExamDao_Impl(this);
        }
        return _examDao;
      }
    }
  }
}
