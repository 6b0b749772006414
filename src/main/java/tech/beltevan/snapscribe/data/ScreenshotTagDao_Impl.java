/*
 * Stores and reads the links between media URIs and tag ids in the screenshot_tag_cross_ref table,
 * and joins them to the tags table when reading. Writes run inside a begin /
 * setTransactionSuccessful / endTransaction sequence, so an exception before the success mark
 * rolls the change back. Reads bind their parameter into a pooled query, walk the cursor into new
 * objects, and close the cursor and release the query in a finally block. Every method first
 * asserts that it is not inside a suspending transaction. The insert adapter and the delete
 * statement are built once in the constructor and reused by every call.
 */
package tech.beltevan.snapscribe.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
public final class ScreenshotTagDao_Impl implements ScreenshotTagDao {
  private final RoomDatabase __db;

  // Its SQL is INSERT OR IGNORE, so a row that breaks a key or uniqueness constraint on the table
  // is skipped without raising an error.
  private final EntityInsertionAdapter<ScreenshotTagCrossRef> __insertionAdapterOfScreenshotTagCrossRef;

  // It is acquired for one call and must be released afterwards, so that later calls can reuse the
  // compiled DELETE.
  private final SharedSQLiteStatement __preparedStmtOfClearTagsForUri;

  public ScreenshotTagDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenshotTagCrossRef = new EntityInsertionAdapter<ScreenshotTagCrossRef>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `screenshot_tag_cross_ref` (`mediaUri`,`tagId`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ScreenshotTagCrossRef entity) {
        // Parameter 1 is mediaUri and parameter 2 is tagId, matching the column order in the
        // INSERT; a null URI is bound as SQL NULL.
        if (entity.getMediaUri() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMediaUri());
        }
        statement.bindLong(2, entity.getTagId());
      }
    };
    this.__preparedStmtOfClearTagsForUri = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM screenshot_tag_cross_ref WHERE mediaUri = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCrossRef(@NonNull final ScreenshotTagCrossRef ref) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, the success mark is never set and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScreenshotTagCrossRef.insert(ref);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTagsForUri(@NonNull final String mediaUri) {
    __db.assertNotSuspendingTransaction();
    // The acquire here is paired with the release in the outer finally, so the statement goes back
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTagsForUri.acquire();
    int _argIndex = 1;
    // In SQL a comparison with NULL is never true, so binding NULL here would delete no rows.
    if (mediaUri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaUri);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearTagsForUri.release(_stmt);
    }
  }

  @Override
  @NonNull
  public List<Tag> getTagsForUri(@NonNull final String mediaUri) {
    // The inner join drops link rows whose tagId has no matching tags row, and the results are
    // sorted by tag name; a URI with no links gives an empty list.
    final String _sql = "SELECT t.* FROM tags t INNER JOIN screenshot_tag_cross_ref x ON t.id = x.tagId WHERE x.mediaUri = ? ORDER BY t.name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaUri);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false returns the cursor without copying it, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, which throws if the result lacks id or name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The list is sized to the row count so it does not grow while the rows are added.
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Tag _item;
        _item = new Tag();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to RoomSQLiteQuery's pool; the cursor is closed first.
      _statement.release();
    }
  }

  @Override
  @NonNull
  public List<MediaTagRow> getAllCrossRefRows() {
    // This query takes no parameters, so it is acquired with zero arguments and returns one row
    // for each link that has a matching tag.
    final String _sql = "SELECT x.mediaUri as mediaUri, t.name as name FROM screenshot_tag_cross_ref x INNER JOIN tags t ON t.id = x.tagId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<MediaTagRow> _result = new ArrayList<MediaTagRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaTagRow _item;
        _item = new MediaTagRow();
        // Columns are read by position because the SELECT lists mediaUri first (0) and name second
        // (1).
        if (_cursor.isNull(0)) {
          _item.mediaUri = null;
        } else {
          _item.mediaUri = _cursor.getString(0);
        }
        if (_cursor.isNull(1)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(1);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // None of these queries needs a type converter, so the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
