/*
 * Implements IboDao on a Room database that keeps stream and category rows in six tables,
 * organised as two families. StreamInfo and StreamCategory each hold a whole record in one row.
 * The split family keeps catalogue data in StreamInformation and CategoryInformation, and per-item
 * settings in StreamPreference and CategoryPreference. getStreamCategories and getVideoStreams
 * merge the split tables at read time with LEFT JOINs that fill in defaults. The constructor
 * builds the insert, delete and update adapters and the shared delete-by-playlist statements once,
 * all bound to __db. Each write method then runs in its own transaction on __db. Each read binds
 * the playlist, and optionally a module type, walks a Cursor into entity objects, and closes the
 * cursor and releases the query in a finally block.
 */
package com.dallafen.iboapp.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IboDao_Impl implements IboDao {
  // The one database that every adapter, shared statement and query in this class runs against.
  // Each write method opens and ends its own transaction here, so a caller that wants several
  // calls to be atomic has to wrap them in an outer transaction on the same database.
  private final RoomDatabase __db;

  // Insertion adapters all use INSERT OR REPLACE. Inserting an entity whose key already exists
  // replaces the old row instead of failing, so these adapters also act as upserts.
  private final EntityInsertionAdapter<StreamInfo> __insertionAdapterOfStreamInfo;

  private final EntityInsertionAdapter<StreamCategory> __insertionAdapterOfStreamCategory;

  private final EntityInsertionAdapter<StreamInformation> __insertionAdapterOfStreamInformation;

  private final EntityInsertionAdapter<StreamPreference> __insertionAdapterOfStreamPreference;

  private final EntityInsertionAdapter<CategoryInformation> __insertionAdapterOfCategoryInformation;

  private final EntityInsertionAdapter<CategoryPreference> __insertionAdapterOfCategoryPreference;

  // Deletion adapters bind only the key columns of the passed entity. Only a row that matches
  // every key column is removed, and the other fields of the entity are ignored.
  private final EntityDeletionOrUpdateAdapter<StreamInfo> __deletionAdapterOfStreamInfo;

  private final EntityDeletionOrUpdateAdapter<StreamCategory> __deletionAdapterOfStreamCategory;

  private final EntityDeletionOrUpdateAdapter<StreamInformation> __deletionAdapterOfStreamInformation;

  private final EntityDeletionOrUpdateAdapter<StreamPreference> __deletionAdapterOfStreamPreference;

  private final EntityDeletionOrUpdateAdapter<CategoryInformation> __deletionAdapterOfCategoryInformation;

  private final EntityDeletionOrUpdateAdapter<CategoryPreference> __deletionAdapterOfCategoryPreference;

  // Update adapters exist only for StreamInfo, StreamCategory, StreamInformation and
  // CategoryInformation. The two preference tables have no update adapter, so their update methods
  // write through the REPLACE insertion adapters instead.
  private final EntityDeletionOrUpdateAdapter<StreamInfo> __updateAdapterOfStreamInfo;

  private final EntityDeletionOrUpdateAdapter<StreamCategory> __updateAdapterOfStreamCategory;

  private final EntityDeletionOrUpdateAdapter<StreamInformation> __updateAdapterOfStreamInformation;

  private final EntityDeletionOrUpdateAdapter<CategoryInformation> __updateAdapterOfCategoryInformation;

  // Each shared statement compiles one DELETE ... WHERE playlist = ? query and hands it out
  // through acquire() and release(). A method must release what it acquired, even on failure, so
  // that the statement can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistCategories;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistStreams;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistCategoriesInformation;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistCategoriesPreference;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistStreamsInformation;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistStreamsPreference;

  public IboDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Builds the full-row insert for StreamInfo. The bind indexes 1 to 18 must follow the column
    // order in the INSERT text exactly, so adding or reordering a column means changing both
    // places together.
    this.__insertionAdapterOfStreamInfo = new EntityInsertionAdapter<StreamInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StreamInfo` (`streamId`,`num`,`title`,`url`,`imgUrl`,`catId`,`playlist`,`added`,`rating`,`moduleType`,`isFavorite`,`isRecent`,`isHidden`,`listPosition`,`resumePosition`,`lastPlayed`,`duration`,`progressTitle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInfo value) {
        // streamId, num and the other getters bound without a null check are primitives. The
        // String getters and the Integer catId can be null, and each of those binds SQL NULL in
        // that case.
        stmt.bindLong(1, value.getStreamId());
        stmt.bindLong(2, value.getNum());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        // catId is nullable and is stored as an integer. The read methods map NULL back to a null
        // Integer instead of 0, so "no category" and category 0 stay distinct.
        if (value.getCatId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCatId());
        }
        if (value.getPlaylist() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlaylist());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdded());
        }
        if (value.getRating() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRating());
        }
        stmt.bindLong(10, value.getModuleType());
        final int _tmp;
        // Booleans are stored as 1 or 0. The read methods turn them back with != 0, so any
        // non-zero value in the column reads as true.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRecent() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHidden() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        stmt.bindLong(14, value.getListPosition());
        stmt.bindLong(15, value.getResumePosition());
        stmt.bindLong(16, value.getLastPlayed());
        stmt.bindLong(17, value.getDuration());
        if (value.getProgressTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getProgressTitle());
        }
      }
    };
    // Insert for StreamCategory. Here categoryId is bound as text, while StreamInfo.catId is bound
    // as an integer. The deletion and update adapters below identify a category by playlist plus
    // categoryId.
    this.__insertionAdapterOfStreamCategory = new EntityInsertionAdapter<StreamCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StreamCategory` (`categoryId`,`title`,`streamCount`,`playlist`,`moduleType`,`isHidden`,`listPosition`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamCategory value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getStreamCount());
        if (value.getPlaylist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylist());
        }
        stmt.bindLong(5, value.getModuleType());
        final int _tmp;
        _tmp = value.isHidden() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getListPosition());
      }
    };
    // Insert for StreamInformation. It holds the same catalogue columns as StreamInfo, but not the
    // favourite, recent, hidden, resume, last-played, duration and progress-title fields, which
    // live in StreamPreference.
    this.__insertionAdapterOfStreamInformation = new EntityInsertionAdapter<StreamInformation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StreamInformation` (`streamId`,`num`,`title`,`url`,`imgUrl`,`catId`,`playlist`,`added`,`rating`,`moduleType`,`listPosition`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInformation value) {
        stmt.bindLong(1, value.getStreamId());
        stmt.bindLong(2, value.getNum());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        if (value.getCatId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCatId());
        }
        if (value.getPlaylist() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlaylist());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdded());
        }
        if (value.getRating() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRating());
        }
        stmt.bindLong(10, value.getModuleType());
        stmt.bindLong(11, value.getListPosition());
      }
    };
    // Insert for StreamPreference. It holds only the per-stream settings, and the deletion adapter
    // identifies a row by streamId, playlist and moduleType. Because the statement is INSERT OR
    // REPLACE, updateStreamPreference and updateStreamsPreference create the row when it is
    // missing and overwrite it otherwise.
    this.__insertionAdapterOfStreamPreference = new EntityInsertionAdapter<StreamPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StreamPreference` (`streamId`,`playlist`,`moduleType`,`isFavorite`,`isRecent`,`isHidden`,`listPosition`,`resumePosition`,`lastPlayed`,`duration`,`progressTitle`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamPreference value) {
        stmt.bindLong(1, value.getStreamId());
        if (value.getPlaylist() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaylist());
        }
        stmt.bindLong(3, value.getModuleType());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRecent() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHidden() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        stmt.bindLong(7, value.getListPosition());
        stmt.bindLong(8, value.getResumePosition());
        stmt.bindLong(9, value.getLastPlayed());
        stmt.bindLong(10, value.getDuration());
        if (value.getProgressTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProgressTitle());
        }
      }
    };
    // Insert for CategoryInformation. It has the catalogue columns of StreamCategory but no
    // isHidden column; the hidden flag for the split family comes from CategoryPreference.
    this.__insertionAdapterOfCategoryInformation = new EntityInsertionAdapter<CategoryInformation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CategoryInformation` (`categoryId`,`title`,`streamCount`,`playlist`,`moduleType`,`listPosition`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryInformation value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getStreamCount());
        if (value.getPlaylist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylist());
        }
        stmt.bindLong(5, value.getModuleType());
        stmt.bindLong(6, value.getListPosition());
      }
    };
    // Insert for CategoryPreference. This table has no moduleType or title column, so a preference
    // row is tied to a category only by playlist and categoryId, whatever its module type.
    this.__insertionAdapterOfCategoryPreference = new EntityInsertionAdapter<CategoryPreference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CategoryPreference` (`categoryId`,`streamCount`,`playlist`,`isHidden`,`listPosition`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPreference value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        stmt.bindLong(2, value.getStreamCount());
        if (value.getPlaylist() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaylist());
        }
        final int _tmp;
        _tmp = value.isHidden() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getListPosition());
      }
    };
    // Deletes one StreamInfo row by playlist, streamId and moduleType. If getPlaylist() is null,
    // NULL is bound, and because `playlist = NULL` is never true in SQL, that entity deletes
    // nothing.
    this.__deletionAdapterOfStreamInfo = new EntityDeletionOrUpdateAdapter<StreamInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StreamInfo` WHERE `playlist` = ? AND `streamId` = ? AND `moduleType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInfo value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        stmt.bindLong(2, value.getStreamId());
        stmt.bindLong(3, value.getModuleType());
      }
    };
    // Deletes one StreamCategory row by playlist and categoryId. Both key values are text and may
    // be bound as NULL, in which case no row matches.
    this.__deletionAdapterOfStreamCategory = new EntityDeletionOrUpdateAdapter<StreamCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StreamCategory` WHERE `playlist` = ? AND `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamCategory value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
      }
    };
    // Same key and the same NULL rule as the StreamInfo deletion, applied to the StreamInformation
    // table.
    this.__deletionAdapterOfStreamInformation = new EntityDeletionOrUpdateAdapter<StreamInformation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StreamInformation` WHERE `playlist` = ? AND `streamId` = ? AND `moduleType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInformation value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        stmt.bindLong(2, value.getStreamId());
        stmt.bindLong(3, value.getModuleType());
      }
    };
    // Deletes one preference row. It matches only when the playlist, streamId and moduleType all
    // equal the row's values, so a preference stored under another module type survives.
    this.__deletionAdapterOfStreamPreference = new EntityDeletionOrUpdateAdapter<StreamPreference>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StreamPreference` WHERE `playlist` = ? AND `streamId` = ? AND `moduleType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamPreference value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        stmt.bindLong(2, value.getStreamId());
        stmt.bindLong(3, value.getModuleType());
      }
    };
    // Deletes one CategoryInformation row by playlist and categoryId. Any CategoryPreference row
    // for the same category is left in place.
    this.__deletionAdapterOfCategoryInformation = new EntityDeletionOrUpdateAdapter<CategoryInformation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CategoryInformation` WHERE `playlist` = ? AND `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryInformation value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
      }
    };
    // Deletes one CategoryPreference row by playlist and categoryId. Since this table has no
    // moduleType, there is nothing further to narrow the match.
    this.__deletionAdapterOfCategoryPreference = new EntityDeletionOrUpdateAdapter<CategoryPreference>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CategoryPreference` WHERE `playlist` = ? AND `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryPreference value) {
        if (value.getPlaylist() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlaylist());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryId());
        }
      }
    };
    // Full-row update for StreamInfo. Indexes 1 to 18 fill the SET list, and 19 to 21 repeat
    // playlist, streamId and moduleType for the WHERE clause, taken from the same object. An
    // entity whose key matches no row changes nothing and raises no error. UPDATE OR ABORT makes a
    // constraint failure throw, which leaves the surrounding transaction unmarked and rolls it
    // back.
    this.__updateAdapterOfStreamInfo = new EntityDeletionOrUpdateAdapter<StreamInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StreamInfo` SET `streamId` = ?,`num` = ?,`title` = ?,`url` = ?,`imgUrl` = ?,`catId` = ?,`playlist` = ?,`added` = ?,`rating` = ?,`moduleType` = ?,`isFavorite` = ?,`isRecent` = ?,`isHidden` = ?,`listPosition` = ?,`resumePosition` = ?,`lastPlayed` = ?,`duration` = ?,`progressTitle` = ? WHERE `playlist` = ? AND `streamId` = ? AND `moduleType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInfo value) {
        stmt.bindLong(1, value.getStreamId());
        stmt.bindLong(2, value.getNum());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        if (value.getCatId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCatId());
        }
        if (value.getPlaylist() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlaylist());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdded());
        }
        if (value.getRating() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRating());
        }
        stmt.bindLong(10, value.getModuleType());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRecent() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isHidden() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        stmt.bindLong(14, value.getListPosition());
        stmt.bindLong(15, value.getResumePosition());
        stmt.bindLong(16, value.getLastPlayed());
        stmt.bindLong(17, value.getDuration());
        if (value.getProgressTitle() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getProgressTitle());
        }
        // These WHERE bindings read the same getters as the SET bindings at 7, 1 and 10. Key
        // columns are therefore rewritten to their current values, and the row's key cannot be
        // changed through this adapter.
        if (value.getPlaylist() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPlaylist());
        }
        stmt.bindLong(20, value.getStreamId());
        stmt.bindLong(21, value.getModuleType());
      }
    };
    // Update for StreamCategory. Indexes 1 to 7 fill the SET list, and 8 and 9 bind playlist and
    // categoryId for the WHERE clause. moduleType is written but is not part of the match.
    this.__updateAdapterOfStreamCategory = new EntityDeletionOrUpdateAdapter<StreamCategory>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StreamCategory` SET `categoryId` = ?,`title` = ?,`streamCount` = ?,`playlist` = ?,`moduleType` = ?,`isHidden` = ?,`listPosition` = ? WHERE `playlist` = ? AND `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamCategory value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getStreamCount());
        if (value.getPlaylist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylist());
        }
        stmt.bindLong(5, value.getModuleType());
        final int _tmp;
        _tmp = value.isHidden() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getListPosition());
        if (value.getPlaylist() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPlaylist());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCategoryId());
        }
      }
    };
    // Update for StreamInformation. Indexes 1 to 11 fill the SET list, and 12 to 14 bind the key
    // (playlist, streamId, moduleType) for the WHERE clause.
    this.__updateAdapterOfStreamInformation = new EntityDeletionOrUpdateAdapter<StreamInformation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StreamInformation` SET `streamId` = ?,`num` = ?,`title` = ?,`url` = ?,`imgUrl` = ?,`catId` = ?,`playlist` = ?,`added` = ?,`rating` = ?,`moduleType` = ?,`listPosition` = ? WHERE `playlist` = ? AND `streamId` = ? AND `moduleType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StreamInformation value) {
        stmt.bindLong(1, value.getStreamId());
        stmt.bindLong(2, value.getNum());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        if (value.getCatId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCatId());
        }
        if (value.getPlaylist() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlaylist());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdded());
        }
        if (value.getRating() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRating());
        }
        stmt.bindLong(10, value.getModuleType());
        stmt.bindLong(11, value.getListPosition());
        if (value.getPlaylist() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPlaylist());
        }
        stmt.bindLong(13, value.getStreamId());
        stmt.bindLong(14, value.getModuleType());
      }
    };
    // Update for CategoryInformation. Indexes 1 to 6 fill the SET list, and 7 and 8 bind playlist
    // and categoryId for the WHERE clause.
    this.__updateAdapterOfCategoryInformation = new EntityDeletionOrUpdateAdapter<CategoryInformation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CategoryInformation` SET `categoryId` = ?,`title` = ?,`streamCount` = ?,`playlist` = ?,`moduleType` = ?,`listPosition` = ? WHERE `playlist` = ? AND `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryInformation value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getStreamCount());
        if (value.getPlaylist() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaylist());
        }
        stmt.bindLong(5, value.getModuleType());
        stmt.bindLong(6, value.getListPosition());
        if (value.getPlaylist() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlaylist());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategoryId());
        }
      }
    };
    // The six shared statements each remove every row of one table whose playlist equals the bound
    // value. They are independent of each other, so clearing a playlist from both families takes
    // separate calls.
    this.__preparedStmtOfDeletePlaylistCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StreamCategory WHERE playlist = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistStreams = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StreamInfo WHERE playlist = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistCategoriesInformation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CategoryInformation WHERE playlist = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistCategoriesPreference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CategoryPreference WHERE playlist = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistStreamsInformation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StreamInformation WHERE playlist = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePlaylistStreamsPreference = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StreamPreference WHERE playlist = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces a batch of StreamInfo rows. assertNotSuspendingTransaction is Room's check
  // that rejects this blocking call when it is made from inside a suspending (coroutine)
  // transaction.
  @Override
  public void insertStreams(final List<StreamInfo> streams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one reused statement inside one transaction. If any element
      // throws, setTransactionSuccessful is skipped, and endTransaction in the finally block rolls
      // back the rows already inserted. An empty list commits an empty transaction.
      __insertionAdapterOfStreamInfo.insert(streams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch upsert for StreamCategory. A later element with the same playlist and categoryId as an
  // earlier one replaces it within the batch.
  @Override
  public void insertCategories(final List<StreamCategory> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreamCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch upsert for StreamInformation. Catalogue refreshes through this method leave
  // StreamPreference rows untouched.
  @Override
  public void insertStreamsInformation(final List<StreamInformation> streams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreamInformation.insert(streams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch upsert for StreamPreference. It behaves the same as updateStreamsPreference further
  // down, since both call the same insertion adapter.
  @Override
  public void insertStreamsPreference(final List<StreamPreference> streams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreamPreference.insert(streams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch upsert for CategoryInformation. It runs in one transaction, so the batch is stored
  // either completely or not at all.
  @Override
  public void insertCategoriesInformation(final List<CategoryInformation> categoriesInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryInformation.insert(categoriesInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch upsert for CategoryPreference. A row with the same playlist and categoryId as an
  // existing one replaces it.
  @Override
  public void insertCategoriesPreference(final List<CategoryPreference> categoriesPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryPreference.insert(categoriesPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves one stream preference through the REPLACE insert and not an UPDATE. A stream with no
  // preference row yet gets one, and an existing row is replaced in full, so every field must be
  // set on the passed object, not just the changed one.
  @Override
  public void updateStreamPreference(final StreamPreference streamPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreamPreference.insert(streamPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Saves one category preference by REPLACE insert. As with streams, the whole row is
  // overwritten, so unchanged fields must carry their current values.
  @Override
  public void updateCategoryPreference(final CategoryPreference categoryPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCategoryPreference.insert(categoryPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List form of updateStreamPreference. It runs as one transaction, so every preference in the
  // list is saved, or none is.
  @Override
  public void updateStreamsPreference(final List<StreamPreference> streamsPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreamPreference.insert(streamsPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the key-matched DELETE once per element and returns the total row count,
  // which this method drops. Entities that match no row are simply skipped.
  @Override
  public void deleteStreams(final List<StreamInfo> streams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStreamInfo.handleMultiple(streams);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes StreamCategory rows by playlist and categoryId. The other fields of each element do
  // not affect which row is removed.
  @Override
  public void deleteCategories(final List<StreamCategory> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStreamCategory.handleMultiple(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes StreamInformation rows by key. Matching StreamPreference rows are kept, so the
  // settings of a removed stream stay stored.
  @Override
  public void deleteStreamsInformation(final List<StreamInformation> streamsInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStreamInformation.handleMultiple(streamsInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes StreamPreference rows by playlist, streamId and moduleType. Once a row is gone,
  // getVideoStreams falls back to its defaults for that stream.
  @Override
  public void deleteStreamsPreference(final List<StreamPreference> streamsInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStreamPreference.handleMultiple(streamsInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes CategoryInformation rows by playlist and categoryId. Because getStreamCategories
  // starts from this table, a deleted category drops out of its results even if a preference row
  // remains.
  @Override
  public void deleteCategoriesInformation(
      final List<CategoryInformation> categoriesInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCategoryInformation.handleMultiple(categoriesInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes CategoryPreference rows. The merged category reads then return isHidden 0 and the
  // catalogue streamCount and listPosition again.
  @Override
  public void deleteCategoriesPreference(final List<CategoryPreference> categoriesPreference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCategoryPreference.handleMultiple(categoriesPreference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one existing StreamInfo row and never inserts one. The UPDATE's row count is not
  // returned, so a caller cannot tell a miss from a hit.
  @Override
  public void updateStream(final StreamInfo streamInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStreamInfo.handle(streamInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one StreamCategory row matched by playlist and categoryId, with the same no-insert and
  // no-count behaviour as updateStream.
  @Override
  public void updateStreamCategory(final StreamCategory streamCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStreamCategory.handle(streamCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates many StreamInfo rows in one transaction. Elements that match no row are ignored, and a
  // constraint failure on any element rolls back the whole list.
  @Override
  public void updateStreams(final List<StreamInfo> streamInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStreamInfo.handleMultiple(streamInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one StreamInformation row matched by playlist, streamId and moduleType.
  @Override
  public void updateStreamInformation(final StreamInformation streamInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStreamInformation.handle(streamInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one CategoryInformation row matched by playlist and categoryId.
  @Override
  public void updateCategoryInformation(final CategoryInformation categoryInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCategoryInformation.handle(categoryInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch form of updateStreamInformation, applied within a single transaction.
  @Override
  public void updateStreamsInformation(final List<StreamInformation> streamsInformation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStreamInformation.handleMultiple(streamsInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every StreamCategory row of a playlist. The statement is acquired and bound before the
  // transaction starts. It is released in the finally block after endTransaction, so it goes back
  // for reuse even when execution throws. A null playlist binds NULL, which matches no row.
  @Override
  public void deletePlaylistCategories(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistCategories.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistCategories.release(_stmt);
    }
  }

  @Override
  public void deletePlaylistStreams(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistStreams.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistStreams.release(_stmt);
    }
  }

  // Like the other delete-by-playlist methods, but it returns the number of CategoryInformation
  // rows removed, for example 0 when the playlist has none. The value is read before
  // setTransactionSuccessful and is returned only after the finally block commits.
  @Override
  public int deletePlaylistCategoriesInformation(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistCategoriesInformation.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistCategoriesInformation.release(_stmt);
    }
  }

  @Override
  public void deletePlaylistCategoriesPreference(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistCategoriesPreference.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistCategoriesPreference.release(_stmt);
    }
  }

  // Returns how many StreamInformation rows the playlist lost. StreamPreference rows for that
  // playlist need a separate call to deletePlaylistStreamsPreference.
  @Override
  public int deletePlaylistStreamsInformation(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistStreamsInformation.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistStreamsInformation.release(_stmt);
    }
  }

  @Override
  public void deletePlaylistStreamsPreference(final String playlist) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistStreamsPreference.acquire();
    int _argIndex = 1;
    if (playlist == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, playlist);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistStreamsPreference.release(_stmt);
    }
  }

  // Reads StreamCategory rows for one playlist and module type. RoomSQLiteQuery.acquire takes a
  // pooled query sized for two arguments, bound as 1 = playlist and 2 = type. The query is
  // returned to the pool by release() in the finally block.
  @Override
  public List<StreamCategory> getCategories(final String playlist, final int type) {
    final String _sql = "SELECT * FROM StreamCategory WHERE playlist = ? AND moduleType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // The read runs outside any explicit transaction. The false and null arguments ask for no
    // cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks a column, so a schema that drops one fails here and not with wrong
      // data.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStreamCount = CursorUtil.getColumnIndexOrThrow(_cursor, "streamCount");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      final int _cursorIndexOfModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleType");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfListPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "listPosition");
      // The list is pre-sized from getCount(), so an empty result gives an empty list, never null.
      final List<StreamCategory> _result = new ArrayList<StreamCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamCategory _item;
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final int _tmpStreamCount;
        _tmpStreamCount = _cursor.getInt(_cursorIndexOfStreamCount);
        final String _tmpPlaylist;
        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(_cursorIndexOfModuleType);
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Any non-zero stored value becomes true. A row written by the binders above holds 1 or 0.
        _tmpIsHidden = _tmp != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(_cursorIndexOfListPosition);
        _item = new StreamCategory(_tmpCategoryId,_tmpTitle,_tmpStreamCount,_tmpPlaylist,_tmpModuleType,_tmpIsHidden,_tmpListPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query keeps the pooled query from being reused
      // while rows are still being read. The finally block also runs when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Overload without a module-type filter: it returns the playlist's categories of every module
  // type, and its single argument is the playlist.
  @Override
  public List<StreamCategory> getCategories(final String playlist) {
    final String _sql = "SELECT * FROM StreamCategory WHERE playlist = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfStreamCount = CursorUtil.getColumnIndexOrThrow(_cursor, "streamCount");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      final int _cursorIndexOfModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleType");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfListPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "listPosition");
      final List<StreamCategory> _result = new ArrayList<StreamCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamCategory _item;
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final int _tmpStreamCount;
        _tmpStreamCount = _cursor.getInt(_cursorIndexOfStreamCount);
        final String _tmpPlaylist;
        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(_cursorIndexOfModuleType);
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(_cursorIndexOfListPosition);
        _item = new StreamCategory(_tmpCategoryId,_tmpTitle,_tmpStreamCount,_tmpPlaylist,_tmpModuleType,_tmpIsHidden,_tmpListPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads full StreamInfo rows for one playlist and module type, with column positions resolved by
  // name. Only this combined table is read; the split tables are not consulted.
  @Override
  public List<StreamInfo> getStreams(final String playlist, final int type) {
    final String _sql = "SELECT * FROM StreamInfo WHERE playlist = ? AND moduleType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "catId");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleType");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecent");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfListPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "listPosition");
      final int _cursorIndexOfResumePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "resumePosition");
      final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfProgressTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTitle");
      final List<StreamInfo> _result = new ArrayList<StreamInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamInfo _item;
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        // catId is read into an Integer so that a NULL column gives null rather than the 0 that
        // getInt would return.
        final Integer _tmpCatId;
        if (_cursor.isNull(_cursorIndexOfCatId)) {
          _tmpCatId = null;
        } else {
          _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
        }
        final String _tmpAdded;
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getString(_cursorIndexOfAdded);
        }
        final String _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(_cursorIndexOfRating);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(_cursorIndexOfModuleType);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpIsRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecent);
        _tmpIsRecent = _tmp_1 != 0;
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_2 != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(_cursorIndexOfListPosition);
        final long _tmpResumePosition;
        // resumePosition, lastPlayed and duration are read as longs to match the bindLong writes.
        // The other numeric fields are read with getInt.
        _tmpResumePosition = _cursor.getLong(_cursorIndexOfResumePosition);
        final long _tmpLastPlayed;
        _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpProgressTitle;
        if (_cursor.isNull(_cursorIndexOfProgressTitle)) {
          _tmpProgressTitle = null;
        } else {
          _tmpProgressTitle = _cursor.getString(_cursorIndexOfProgressTitle);
        }
        _item = new StreamInfo(_tmpStreamId,_tmpNum,_tmpTitle,_tmpUrl,_tmpImgUrl,_tmpCatId,_tmpPlaylist,_tmpAdded,_tmpRating,_tmpModuleType,_tmpIsFavorite,_tmpIsRecent,_tmpIsHidden,_tmpListPosition,_tmpResumePosition,_tmpLastPlayed,_tmpDuration,_tmpProgressTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as the two-argument getStreams, but it returns StreamInfo rows of every module
  // type in the playlist.
  @Override
  public List<StreamInfo> getStreams(final String playlist) {
    final String _sql = "SELECT * FROM StreamInfo WHERE playlist = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "catId");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleType");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecent");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfListPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "listPosition");
      final int _cursorIndexOfResumePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "resumePosition");
      final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfProgressTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTitle");
      final List<StreamInfo> _result = new ArrayList<StreamInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamInfo _item;
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final Integer _tmpCatId;
        if (_cursor.isNull(_cursorIndexOfCatId)) {
          _tmpCatId = null;
        } else {
          _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
        }
        final String _tmpAdded;
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getString(_cursorIndexOfAdded);
        }
        final String _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(_cursorIndexOfRating);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(_cursorIndexOfModuleType);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpIsRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecent);
        _tmpIsRecent = _tmp_1 != 0;
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_2 != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(_cursorIndexOfListPosition);
        final long _tmpResumePosition;
        _tmpResumePosition = _cursor.getLong(_cursorIndexOfResumePosition);
        final long _tmpLastPlayed;
        _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpProgressTitle;
        if (_cursor.isNull(_cursorIndexOfProgressTitle)) {
          _tmpProgressTitle = null;
        } else {
          _tmpProgressTitle = _cursor.getString(_cursorIndexOfProgressTitle);
        }
        _item = new StreamInfo(_tmpStreamId,_tmpNum,_tmpTitle,_tmpUrl,_tmpImgUrl,_tmpCatId,_tmpPlaylist,_tmpAdded,_tmpRating,_tmpModuleType,_tmpIsFavorite,_tmpIsRecent,_tmpIsHidden,_tmpListPosition,_tmpResumePosition,_tmpLastPlayed,_tmpDuration,_tmpProgressTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the merged category list. Every CategoryInformation row of the playlist and type is
  // kept, and the CategoryPreference row with the same categoryId and playlist, if any, supplies
  // overrides. The preference subquery filters only by playlist, because that table has no
  // moduleType column. Preference rows with no matching information row do not appear.
  @Override
  public List<StreamCategory> getStreamCategories(final String playlist, final int type) {
    // The CASE expressions choose the preference value when the join found one and the catalogue
    // value otherwise. Example: information streamCount 12, listPosition 3, and no preference row
    // gives isHidden 0, streamCount 12, listPosition 3. With a preference row of isHidden 1,
    // streamCount 10, listPosition 0, the result is 1, 10, 0.
    final String _sql = "SELECT ci.categoryId, ci.title, ci.playlist, ci.moduleType, CASE WHEN cp.isHidden IS NULL THEN 0 ELSE cp.isHidden END AS isHidden, CASE WHEN cp.streamCount IS NULL THEN ci.streamCount ELSE cp.streamCount END AS streamCount, CASE WHEN cp.listPosition IS NULL THEN ci.listPosition ELSE cp.listPosition END AS listPosition FROM (SELECT * FROM CategoryInformation WHERE playlist=? AND moduleType=?) ci LEFT JOIN (SELECT * FROM CategoryPreference WHERE playlist=?) cp ON ci.categoryId = cp.categoryId AND ci.playlist = cp.playlist";
    // Three arguments are bound in placeholder order: 1 = playlist for the information subquery, 2
    // = type, and 3 = playlist again for the preference subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are read by position, not by name: 0 categoryId, 1 title, 2 playlist, 3
      // moduleType, 4 isHidden, 5 streamCount, 6 listPosition. This order differs from the
      // StreamCategory constructor, so editing the SELECT list requires updating these indexes.
      final List<StreamCategory> _result = new ArrayList<StreamCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamCategory _item;
        final String _tmpCategoryId;
        if (_cursor.isNull(0)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(0);
        }
        final String _tmpTitle;
        if (_cursor.isNull(1)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(1);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(2)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(2);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(3);
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(4);
        _tmpIsHidden = _tmp != 0;
        final int _tmpStreamCount;
        _tmpStreamCount = _cursor.getInt(5);
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(6);
        _item = new StreamCategory(_tmpCategoryId,_tmpTitle,_tmpStreamCount,_tmpPlaylist,_tmpModuleType,_tmpIsHidden,_tmpListPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same merge without the moduleType filter. The only two arguments are the playlist, bound once
  // for each subquery, and categories of every module type are returned.
  @Override
  public List<StreamCategory> getStreamCategories(final String playlist) {
    final String _sql = "SELECT ci.categoryId, ci.title, ci.playlist, ci.moduleType, CASE WHEN cp.isHidden IS NULL THEN 0 ELSE cp.isHidden END AS isHidden, CASE WHEN cp.streamCount IS NULL THEN ci.streamCount ELSE cp.streamCount END AS streamCount, CASE WHEN cp.listPosition IS NULL THEN ci.listPosition ELSE cp.listPosition END AS listPosition FROM (SELECT * FROM CategoryInformation WHERE playlist=?) ci LEFT JOIN (SELECT * FROM CategoryPreference WHERE playlist=?) cp ON ci.categoryId = cp.categoryId AND ci.playlist = cp.playlist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StreamCategory> _result = new ArrayList<StreamCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamCategory _item;
        final String _tmpCategoryId;
        if (_cursor.isNull(0)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(0);
        }
        final String _tmpTitle;
        if (_cursor.isNull(1)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(1);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(2)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(2);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(3);
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(4);
        _tmpIsHidden = _tmp != 0;
        final int _tmpStreamCount;
        _tmpStreamCount = _cursor.getInt(5);
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(6);
        _item = new StreamCategory(_tmpCategoryId,_tmpTitle,_tmpStreamCount,_tmpPlaylist,_tmpModuleType,_tmpIsHidden,_tmpListPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds StreamInfo objects from StreamInformation plus the StreamPreference row that has the
  // same streamId, playlist and moduleType. Every information row of the playlist and type appears
  // once per matching preference row, or once with defaults when there is none.
  @Override
  public List<StreamInfo> getVideoStreams(final String playlist, final int type) {
    // Missing preference values default to isFavorite, isRecent and isHidden 0; resumePosition,
    // lastPlayed and duration 0; progressTitle as an empty string; and listPosition from the
    // information row. Example: stream 7 with listPosition 4 and no preference gives flags false,
    // positions and times 0, listPosition 4, progressTitle "".
    final String _sql = "SELECT si.streamId, si.num, si.title, si.url, si.imgUrl, si.catId, si.playlist, si.added, si.rating, si.moduleType, CASE WHEN sp.isFavorite IS NULL THEN 0 ELSE sp.isFavorite END AS isFavorite, CASE WHEN sp.isRecent IS NULL THEN 0 ELSE sp.isRecent END AS isRecent, CASE WHEN sp.isHidden IS NULL THEN 0 ELSE sp.isHidden END AS isHidden, CASE WHEN sp.listPosition IS NULL THEN si.listPosition ELSE sp.listPosition END AS listPosition, CASE WHEN sp.resumePosition IS NULL THEN 0 ELSE sp.resumePosition END AS resumePosition, CASE WHEN sp.lastPlayed IS NULL THEN 0 ELSE sp.lastPlayed END AS lastPlayed, CASE WHEN sp.duration IS NULL THEN 0 ELSE sp.duration END AS duration, CASE WHEN sp.progressTitle IS NULL THEN '' ELSE sp.progressTitle END AS progressTitle FROM (SELECT * FROM StreamInformation WHERE playlist = ? AND moduleType = ?) si LEFT JOIN (SELECT * FROM StreamPreference WHERE playlist = ? AND moduleType = ?) sp ON sp.streamId = si.streamId AND sp.playlist = si.playlist AND sp.moduleType = si.moduleType";
    // Four arguments are bound in placeholder order: playlist and type for the information
    // subquery, then playlist and type again for the preference subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StreamInfo> _result = new ArrayList<StreamInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamInfo _item;
        final int _tmpStreamId;
        // Columns 0 to 17 are read by position in the order of the SELECT list, which matches the
        // StreamInfo constructor, so the SELECT and these indexes have to change together.
        _tmpStreamId = _cursor.getInt(0);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(1);
        final String _tmpTitle;
        if (_cursor.isNull(2)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(2);
        }
        final String _tmpUrl;
        if (_cursor.isNull(3)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(3);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(4)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(4);
        }
        final Integer _tmpCatId;
        if (_cursor.isNull(5)) {
          _tmpCatId = null;
        } else {
          _tmpCatId = _cursor.getInt(5);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(6)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(6);
        }
        final String _tmpAdded;
        if (_cursor.isNull(7)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getString(7);
        }
        final String _tmpRating;
        if (_cursor.isNull(8)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(8);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(9);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(10);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpIsRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(11);
        _tmpIsRecent = _tmp_1 != 0;
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(12);
        _tmpIsHidden = _tmp_2 != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(13);
        final long _tmpResumePosition;
        _tmpResumePosition = _cursor.getLong(14);
        final long _tmpLastPlayed;
        _tmpLastPlayed = _cursor.getLong(15);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(16);
        final String _tmpProgressTitle;
        // Because of the CASE, this column holds '' when the stored progress title is NULL. Merged
        // rows therefore carry an empty string here, never null, unlike getStreams, which can
        // return null.
        if (_cursor.isNull(17)) {
          _tmpProgressTitle = null;
        } else {
          _tmpProgressTitle = _cursor.getString(17);
        }
        _item = new StreamInfo(_tmpStreamId,_tmpNum,_tmpTitle,_tmpUrl,_tmpImgUrl,_tmpCatId,_tmpPlaylist,_tmpAdded,_tmpRating,_tmpModuleType,_tmpIsFavorite,_tmpIsRecent,_tmpIsHidden,_tmpListPosition,_tmpResumePosition,_tmpLastPlayed,_tmpDuration,_tmpProgressTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Overload without the type filter. The join still requires equal moduleType, so a preference
  // applies only to the information row of the same module type.
  @Override
  public List<StreamInfo> getVideoStreams(final String playlist) {
    final String _sql = "SELECT si.streamId, si.num, si.title, si.url, si.imgUrl, si.catId, si.playlist, si.added, si.rating, si.moduleType, CASE WHEN sp.isFavorite IS NULL THEN 0 ELSE sp.isFavorite END AS isFavorite, CASE WHEN sp.isRecent IS NULL THEN 0 ELSE sp.isRecent END AS isRecent, CASE WHEN sp.isHidden IS NULL THEN 0 ELSE sp.isHidden END AS isHidden, CASE WHEN sp.listPosition IS NULL THEN si.listPosition ELSE sp.listPosition END AS listPosition, CASE WHEN sp.resumePosition IS NULL THEN 0 ELSE sp.resumePosition END AS resumePosition, CASE WHEN sp.lastPlayed IS NULL THEN 0 ELSE sp.lastPlayed END AS lastPlayed, CASE WHEN sp.duration IS NULL THEN 0 ELSE sp.duration END AS duration, CASE WHEN sp.progressTitle IS NULL THEN '' ELSE sp.progressTitle END AS progressTitle FROM (SELECT * FROM StreamInformation WHERE playlist = ?) si LEFT JOIN (SELECT * FROM StreamPreference WHERE playlist = ?) sp ON sp.streamId = si.streamId AND sp.playlist = si.playlist AND sp.moduleType = si.moduleType";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<StreamInfo> _result = new ArrayList<StreamInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamInfo _item;
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(0);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(1);
        final String _tmpTitle;
        if (_cursor.isNull(2)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(2);
        }
        final String _tmpUrl;
        if (_cursor.isNull(3)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(3);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(4)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(4);
        }
        final Integer _tmpCatId;
        if (_cursor.isNull(5)) {
          _tmpCatId = null;
        } else {
          _tmpCatId = _cursor.getInt(5);
        }
        final String _tmpPlaylist;
        if (_cursor.isNull(6)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(6);
        }
        final String _tmpAdded;
        if (_cursor.isNull(7)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getString(7);
        }
        final String _tmpRating;
        if (_cursor.isNull(8)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(8);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(9);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(10);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpIsRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(11);
        _tmpIsRecent = _tmp_1 != 0;
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(12);
        _tmpIsHidden = _tmp_2 != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(13);
        final long _tmpResumePosition;
        _tmpResumePosition = _cursor.getLong(14);
        final long _tmpLastPlayed;
        _tmpLastPlayed = _cursor.getLong(15);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(16);
        final String _tmpProgressTitle;
        if (_cursor.isNull(17)) {
          _tmpProgressTitle = null;
        } else {
          _tmpProgressTitle = _cursor.getString(17);
        }
        _item = new StreamInfo(_tmpStreamId,_tmpNum,_tmpTitle,_tmpUrl,_tmpImgUrl,_tmpCatId,_tmpPlaylist,_tmpAdded,_tmpRating,_tmpModuleType,_tmpIsFavorite,_tmpIsRecent,_tmpIsHidden,_tmpListPosition,_tmpResumePosition,_tmpLastPlayed,_tmpDuration,_tmpProgressTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the raw StreamPreference rows for one playlist and module type, with no defaults
  // applied, since only streams that have a stored preference appear.
  @Override
  public List<StreamPreference> getStreamsPreference(final String playlist, final int type) {
    final String _sql = "SELECT * FROM StreamPreference WHERE playlist = ? AND moduleType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (playlist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, playlist);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
      final int _cursorIndexOfPlaylist = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist");
      final int _cursorIndexOfModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleType");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfIsRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecent");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfListPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "listPosition");
      final int _cursorIndexOfResumePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "resumePosition");
      final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPlayed");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfProgressTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "progressTitle");
      final List<StreamPreference> _result = new ArrayList<StreamPreference>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StreamPreference _item;
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        final String _tmpPlaylist;
        if (_cursor.isNull(_cursorIndexOfPlaylist)) {
          _tmpPlaylist = null;
        } else {
          _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
        }
        final int _tmpModuleType;
        _tmpModuleType = _cursor.getInt(_cursorIndexOfModuleType);
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp != 0;
        final boolean _tmpIsRecent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecent);
        _tmpIsRecent = _tmp_1 != 0;
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_2 != 0;
        final int _tmpListPosition;
        _tmpListPosition = _cursor.getInt(_cursorIndexOfListPosition);
        final long _tmpResumePosition;
        _tmpResumePosition = _cursor.getLong(_cursorIndexOfResumePosition);
        final long _tmpLastPlayed;
        _tmpLastPlayed = _cursor.getLong(_cursorIndexOfLastPlayed);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpProgressTitle;
        if (_cursor.isNull(_cursorIndexOfProgressTitle)) {
          _tmpProgressTitle = null;
        } else {
          _tmpProgressTitle = _cursor.getString(_cursorIndexOfProgressTitle);
        }
        _item = new StreamPreference(_tmpStreamId,_tmpPlaylist,_tmpModuleType,_tmpIsFavorite,_tmpIsRecent,_tmpIsHidden,_tmpListPosition,_tmpResumePosition,_tmpLastPlayed,_tmpDuration,_tmpProgressTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: every column in this class binds and reads as a string, a long or an
  // int, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
