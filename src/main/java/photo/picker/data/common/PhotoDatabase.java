/*
 * Keeps the movie's photos in SQLite, in two tables. The photos table holds one row per item,
 * keyed by its id, with its current and original position and a group id. The groups table holds
 * the URIs of the edited copies for each group id. Callers keep the stored positions in step with
 * the in-memory list through updatePosition, and link an edited item to its copies through
 * updateGroup and insertGroup. Deleting a group removes its copies and the photo that carries that
 * group id.
 */
package photo.picker.data.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import albums.photos.model.PhotoItem;

/**
 * Stores the movie's photos (their order and edit group) and the edited copies of each group.
 */
public class PhotoDatabase extends SQLiteOpenHelper {

    public PhotoDatabase(Context context) {
        // The file is photos.db at schema version 1. onUpgrade leaves the tables as they are.
        super(context, "photos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE photos (id INTEGER PRIMARY KEY, image_id INTEGER, folder_name TEXT, uri TEXT, position INTEGER, original_position INTEGER, group_id INTEGER)");
        // The groups table has no key, so one group id can have several rows, one per inserted
        // copy.
        db.execSQL("CREATE TABLE groups (group_id INTEGER, uri TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() throws IOException {
        // The first call creates the file and runs onCreate.
        getWritableDatabase();
    }

    public void insertPhoto(PhotoItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("image_id", item.imageId);
        values.put("folder_name", item.folderName);
        values.put("uri", item.imageUri);
        values.put("position", item.position);
        values.put("original_position", item.originalPosition);
        values.put("group_id", item.groupId);
        // With REPLACE, inserting an id that is already stored overwrites that row instead of
        // failing.
        getWritableDatabase().insertWithOnConflict("photos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updatePosition(int id, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        getWritableDatabase().update("photos", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAt(int position) {
        // Rows are matched by position, not id, and the positions after it are not shifted here.
        // Callers renumber the rest with updatePosition.
        getWritableDatabase().delete("photos", "position = ?", new String[]{String.valueOf(position)});
    }

    /**
     * Removes the group's edited copies and the photo that owns the group.
     */
    public void deleteGroup(int groupId) {
        String[] args = {String.valueOf(groupId)};
        // Both deletes use the same argument, so the copies and the owning photo row go together.
        getWritableDatabase().delete("groups", "group_id = ?", args);
        getWritableDatabase().delete("photos", "group_id = ?", args);
    }

    public void updateGroup(int id, int groupId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        getWritableDatabase().update("photos", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public void insertGroup(int groupId, String uri) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("uri", uri);
        // Each call adds a new row, even for a group id that is already stored.
        getWritableDatabase().insert("groups", null, values);
    }

    public void updateUri(int groupId, String uri) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        // Every row of the group gets the same URI.
        getWritableDatabase().update("groups", values, "group_id = ?", new String[]{String.valueOf(groupId)});
    }
}
