/*
 * Defines the SQLite schema behind IboDatabase and wires it into Room. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops, validates and opens six tables at schema version
 * 5, then hands it to the configured open-helper factory. On open, the delegate stores the
 * connection and starts the invalidation tracker, which watches the same six tables. The CREATE
 * statements, the TableInfo expectations in onValidateSchema and the stored identity hash must
 * describe one schema, so a table change has to be made in all of them at once. clearAllTables
 * empties every table in one transaction, and getIboDao lazily builds one shared DAO.
 */
package com.dallafen.iboapp.room;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class IboDatabase_Impl extends IboDatabase {
  // Lazily created DAO. It is volatile so that the unsynchronized first check in getIboDao sees a
  // fully constructed instance published by another thread.
  private volatile IboDao _iboDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // The delegate's 5 is the schema version. The two hash strings passed after the delegate are
    // what RoomOpenHelper compares with the value stored in room_master_table when an existing
    // file opens. The first is the same value createAllTables writes, so a freshly created file
    // passes that check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The key order is playlist, streamId, moduleType, so one streamId may appear once per
        // playlist and module type. imgUrl, catId and rating are the only nullable columns in this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StreamInfo` (`streamId` INTEGER NOT NULL, `num` INTEGER NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `imgUrl` TEXT, `catId` INTEGER, `playlist` TEXT NOT NULL, `added` TEXT NOT NULL, `rating` TEXT, `moduleType` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isRecent` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, `resumePosition` INTEGER NOT NULL, `lastPlayed` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `progressTitle` TEXT NOT NULL, PRIMARY KEY(`playlist`, `streamId`, `moduleType`))");
        // Categories are keyed by playlist and categoryId only. moduleType is stored but is not
        // part of the key, so one categoryId can hold just one row per playlist whatever its
        // module type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StreamCategory` (`categoryId` TEXT NOT NULL, `title` TEXT NOT NULL, `streamCount` INTEGER NOT NULL, `playlist` TEXT NOT NULL, `moduleType` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, PRIMARY KEY(`playlist`, `categoryId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryInformation` (`categoryId` TEXT NOT NULL, `title` TEXT NOT NULL, `streamCount` INTEGER NOT NULL, `playlist` TEXT NOT NULL, `moduleType` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, PRIMARY KEY(`playlist`, `categoryId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `CategoryPreference` (`categoryId` TEXT NOT NULL, `streamCount` INTEGER NOT NULL, `playlist` TEXT NOT NULL, `isHidden` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, PRIMARY KEY(`playlist`, `categoryId`))");
        // Same three-part key as StreamInfo, but here rating is NOT NULL, unlike in StreamInfo.
        db.execSQL("CREATE TABLE IF NOT EXISTS `StreamInformation` (`streamId` INTEGER NOT NULL, `num` INTEGER NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `imgUrl` TEXT, `catId` INTEGER, `playlist` TEXT NOT NULL, `added` TEXT NOT NULL, `rating` TEXT NOT NULL, `moduleType` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, PRIMARY KEY(`playlist`, `streamId`, `moduleType`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `StreamPreference` (`streamId` INTEGER NOT NULL, `playlist` TEXT NOT NULL, `moduleType` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isRecent` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `listPosition` INTEGER NOT NULL, `resumePosition` INTEGER NOT NULL, `lastPlayed` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `progressTitle` TEXT NOT NULL, PRIMARY KEY(`playlist`, `streamId`, `moduleType`))");
        // Uses a fixed row id, so the INSERT OR REPLACE below overwrites the one hash row instead
        // of adding another each time tables are created.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b6a7b827d85b07888d0b98eff0f470c4')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the six entity tables are dropped. room_master_table stays, and its hash row is
        // overwritten by createAllTables when the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS `StreamInfo`");
        db.execSQL("DROP TABLE IF EXISTS `StreamCategory`");
        db.execSQL("DROP TABLE IF EXISTS `CategoryInformation`");
        db.execSQL("DROP TABLE IF EXISTS `CategoryPreference`");
        db.execSQL("DROP TABLE IF EXISTS `StreamInformation`");
        db.execSQL("DROP TABLE IF EXISTS `StreamPreference`");
        // Callbacks are told about the destructive drop after it happens. mCallbacks is
        // null-checked because no callbacks may have been registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only when the database file is first created, after the tables exist, so user
        // callbacks see the full schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the connection first, then sets up change tracking on it, and only then runs user
        // onOpen callbacks, so those callbacks run with tracking already in place.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before migrations run; every table created here is a plain
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table's expected shape is compared with what TableInfo.read finds in the file. The
        // first mismatch returns failure, and later tables are not checked. Capacity 18 matches
        // this table's column count.
        final HashMap<String, TableInfo.Column> _columnsStreamInfo = new HashMap<String, TableInfo.Column>(18);
        // Column arguments are name, SQL type, NOT NULL flag, 1-based position in the primary key
        // (0 when not a key column), default value and origin. streamId gets 2 because it is the
        // second key column after playlist.
        _columnsStreamInfo.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("catId", new TableInfo.Column("catId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("added", new TableInfo.Column("added", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false mirrors the nullable rating column in the StreamInfo CREATE statement; the
        // same column is true in StreamInformation.
        _columnsStreamInfo.put("rating", new TableInfo.Column("rating", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("moduleType", new TableInfo.Column("moduleType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("isRecent", new TableInfo.Column("isRecent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("resumePosition", new TableInfo.Column("resumePosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("lastPlayed", new TableInfo.Column("lastPlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInfo.put("progressTitle", new TableInfo.Column("progressTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets state that none are expected on this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamInfo = new TableInfo("StreamInfo", _columnsStreamInfo, _foreignKeysStreamInfo, _indicesStreamInfo);
        final TableInfo _existingStreamInfo = TableInfo.read(db, "StreamInfo");
        // On mismatch, the message names the table and its entity class and prints both the
        // expected and the found shape, which is what appears when the file's tables differ from
        // these definitions.
        if (!_infoStreamInfo.equals(_existingStreamInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "StreamInfo(com.dallafen.iboapp.room.StreamInfo).\n"
                  + " Expected:\n" + _infoStreamInfo + "\n"
                  + " Found:\n" + _existingStreamInfo);
        }
        // Capacity 7 for seven columns. categoryId is key position 2 after playlist, matching
        // PRIMARY KEY(playlist, categoryId).
        final HashMap<String, TableInfo.Column> _columnsStreamCategory = new HashMap<String, TableInfo.Column>(7);
        _columnsStreamCategory.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamCategory.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamCategory.put("streamCount", new TableInfo.Column("streamCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamCategory.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // moduleType has key position 0 here, unlike in the stream tables, because it is not part
        // of this table's key.
        _columnsStreamCategory.put("moduleType", new TableInfo.Column("moduleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamCategory.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamCategory.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamCategory = new TableInfo("StreamCategory", _columnsStreamCategory, _foreignKeysStreamCategory, _indicesStreamCategory);
        final TableInfo _existingStreamCategory = TableInfo.read(db, "StreamCategory");
        if (!_infoStreamCategory.equals(_existingStreamCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "StreamCategory(com.dallafen.iboapp.room.StreamCategory).\n"
                  + " Expected:\n" + _infoStreamCategory + "\n"
                  + " Found:\n" + _existingStreamCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryInformation = new HashMap<String, TableInfo.Column>(6);
        _columnsCategoryInformation.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryInformation.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryInformation.put("streamCount", new TableInfo.Column("streamCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryInformation.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryInformation.put("moduleType", new TableInfo.Column("moduleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryInformation.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryInformation = new TableInfo("CategoryInformation", _columnsCategoryInformation, _foreignKeysCategoryInformation, _indicesCategoryInformation);
        final TableInfo _existingCategoryInformation = TableInfo.read(db, "CategoryInformation");
        if (!_infoCategoryInformation.equals(_existingCategoryInformation)) {
          return new RoomOpenHelper.ValidationResult(false, "CategoryInformation(com.dallafen.iboapp.room.CategoryInformation).\n"
                  + " Expected:\n" + _infoCategoryInformation + "\n"
                  + " Found:\n" + _existingCategoryInformation);
        }
        // CategoryPreference has no title or moduleType column, only the stream count, hidden flag
        // and list position per playlist and category.
        final HashMap<String, TableInfo.Column> _columnsCategoryPreference = new HashMap<String, TableInfo.Column>(5);
        _columnsCategoryPreference.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryPreference.put("streamCount", new TableInfo.Column("streamCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryPreference.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryPreference.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryPreference.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryPreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryPreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryPreference = new TableInfo("CategoryPreference", _columnsCategoryPreference, _foreignKeysCategoryPreference, _indicesCategoryPreference);
        final TableInfo _existingCategoryPreference = TableInfo.read(db, "CategoryPreference");
        if (!_infoCategoryPreference.equals(_existingCategoryPreference)) {
          return new RoomOpenHelper.ValidationResult(false, "CategoryPreference(com.dallafen.iboapp.room.CategoryPreference).\n"
                  + " Expected:\n" + _infoCategoryPreference + "\n"
                  + " Found:\n" + _existingCategoryPreference);
        }
        // StreamInformation has the same three-part key as StreamInfo: playlist 1, streamId 2,
        // moduleType 3.
        final HashMap<String, TableInfo.Column> _columnsStreamInformation = new HashMap<String, TableInfo.Column>(11);
        _columnsStreamInformation.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("num", new TableInfo.Column("num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("catId", new TableInfo.Column("catId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("added", new TableInfo.Column("added", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull true matches rating TEXT NOT NULL in this table's CREATE statement, unlike
        // StreamInfo's nullable rating.
        _columnsStreamInformation.put("rating", new TableInfo.Column("rating", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("moduleType", new TableInfo.Column("moduleType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamInformation.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamInformation = new TableInfo("StreamInformation", _columnsStreamInformation, _foreignKeysStreamInformation, _indicesStreamInformation);
        final TableInfo _existingStreamInformation = TableInfo.read(db, "StreamInformation");
        if (!_infoStreamInformation.equals(_existingStreamInformation)) {
          return new RoomOpenHelper.ValidationResult(false, "StreamInformation(com.dallafen.iboapp.room.StreamInformation).\n"
                  + " Expected:\n" + _infoStreamInformation + "\n"
                  + " Found:\n" + _existingStreamInformation);
        }
        // Capacity 11 matches the eleven columns below. This table shares the three-column key of
        // the stream tables: playlist, streamId, moduleType.
        final HashMap<String, TableInfo.Column> _columnsStreamPreference = new HashMap<String, TableInfo.Column>(11);
        _columnsStreamPreference.put("streamId", new TableInfo.Column("streamId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("playlist", new TableInfo.Column("playlist", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("moduleType", new TableInfo.Column("moduleType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("isRecent", new TableInfo.Column("isRecent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("listPosition", new TableInfo.Column("listPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("resumePosition", new TableInfo.Column("resumePosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("lastPlayed", new TableInfo.Column("lastPlayed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStreamPreference.put("progressTitle", new TableInfo.Column("progressTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamPreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamPreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamPreference = new TableInfo("StreamPreference", _columnsStreamPreference, _foreignKeysStreamPreference, _indicesStreamPreference);
        final TableInfo _existingStreamPreference = TableInfo.read(db, "StreamPreference");
        if (!_infoStreamPreference.equals(_existingStreamPreference)) {
          return new RoomOpenHelper.ValidationResult(false, "StreamPreference(com.dallafen.iboapp.room.StreamPreference).\n"
                  + " Expected:\n" + _infoStreamPreference + "\n"
                  + " Found:\n" + _existingStreamPreference);
        }
        // Reached only when all six tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b6a7b827d85b07888d0b98eff0f470c4", "2e10dbb837a920d12ed96d58aa1a7cf6");
    // The helper gets the database file name and the callback built above; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the concrete SQLite helper can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so only the
    // six named tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must stay in step with the tables in createAllTables, or writes to an unlisted
    // table would not notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StreamInfo","StreamCategory","CategoryInformation","CategoryPreference","StreamInformation","StreamPreference");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the deletes
    // and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six DELETEs run in one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StreamInfo`");
      _db.execSQL("DELETE FROM `StreamCategory`");
      _db.execSQL("DELETE FROM `CategoryInformation`");
      _db.execSQL("DELETE FROM `CategoryPreference`");
      _db.execSQL("DELETE FROM `StreamInformation`");
      _db.execSQL("DELETE FROM `StreamPreference`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a DELETE throws, and rolls back when setTransactionSuccessful
      // was not reached.
      super.endTransaction();
      // A full WAL checkpoint moves pending log pages into the main file before VACUUM. The cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps IboDao to the converter classes IboDao_Impl reports, so Room can check that each
    // required converter was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IboDao.class, IboDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: no auto-migration specs are needed.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty fixed-size list: no automatic migrations are defined here.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public IboDao getIboDao() {
    // Fast path without locking once the DAO exists.
    if (_iboDao != null) {
      return _iboDao;
    } else {
      // Double-checked locking: the second null check inside the lock stops two threads that both
      // saw null from creating two DAO instances.
      synchronized(this) {
        if(_iboDao == null) {
          _iboDao = new IboDao_Impl(this);
        }
        return _iboDao;
      }
    }
  }
}
