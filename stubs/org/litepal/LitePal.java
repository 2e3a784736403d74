// Stand-in for LitePal (an ORM that no registry here serves): the calls that the app and the
// com.fh.library stand-in make, on one SQLite database through Android's SQLiteOpenHelper. A
// model's table is named after its class, with an id and a TEXT column for each String field.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LitePal {
    private static SQLiteOpenHelper helper;

    /** Opens the database name at version in place of the one open before. */
    public static void use(Context context, String name, int version, SQLiteDatabase.CursorFactory factory) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
    }

    public static int deleteAll(Class<?> modelClass) {
        return database(modelClass).delete(modelClass.getSimpleName(), null, null);
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        for (T model : models) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : fields(model.getClass())) {
                    values.put(field.getName(), (String) field.get(model));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            database(model.getClass()).insertOrThrow(model.getClass().getSimpleName(), null, values);
        }
    }

    /** The model stored first, or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        try (Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, null, null,
                null, null, "id", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : fields(modelClass)) {
                field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The database, with the table of modelClass made where it is missing. */
    private static SQLiteDatabase database(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            sql.append(", ").append(field.getName()).append(" TEXT");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
