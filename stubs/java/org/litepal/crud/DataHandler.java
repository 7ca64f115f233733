// Part of the LitePal stand-in (org.litepal, 3.x API): the SQLite database, its tables built from the mapped model classes, and row reads and writes.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePalDB;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Model classes are mapped only through their simple fields; LitePal also maps fields that hold
 * other model classes or lists of them as associations, which this stub neither stores nor loads.
 */
public final class DataHandler {
    private static final String TAG = "LitePal";
    private static final String ID = "id";

    private static Context sContext;
    private static LitePalDB sDb;
    private static SQLiteOpenHelper sHelper;

    private DataHandler() {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void use(LitePalDB db) {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sDb = db;
    }

    public static <T> List<T> find(Class<T> modelClass, String where, String[] args, String orderBy, String limit) {
        List<Field> fields = columns(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(read(modelClass, fields, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    static boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        try {
            SQLiteDatabase db = database(modelClass);
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : columns(modelClass)) {
                if (ID.equalsIgnoreCase(field.getName())) {
                    idField = field;
                } else {
                    put(values, field.getName(), field.get(model));
                }
            }
            if (model.baseObjId > 0) {
                return db.update(modelClass.getSimpleName(), values, ID + " = ?",
                        new String[]{String.valueOf(model.baseObjId)}) == 1;
            }
            long rowId = db.insert(modelClass.getSimpleName(), null, values);
            if (rowId == -1) {
                return false;
            }
            model.baseObjId = rowId;
            if (idField != null) {
                setNumber(idField, model, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            Log.e(TAG, "save " + modelClass.getSimpleName() + " failed", e);
            return false;
        }
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (sDb == null) {
            sDb = readConfig(sContext);
        }
        if (!sDb.getClassNames().contains(modelClass.getName())) {
            throw new IllegalStateException(modelClass.getName() + " is not mapped in database " + sDb.getDbName());
        }
        if (sHelper == null) {
            final List<String> classNames = new ArrayList<>(sDb.getClassNames());
            String name = sDb.getDbName().endsWith(".db") ? sDb.getDbName() : sDb.getDbName() + ".db";
            sHelper = new SQLiteOpenHelper(sContext, name, null, sDb.getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // A new version number changes nothing here, and onOpen only adds missing columns
                // without removing or retyping any; LitePal, on a higher version, also drops the
                // columns and tables that the models no longer map.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (String className : classNames) {
                        createTable(db, className);
                    }
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** Reads {@code <litepal><dbname value=""/><version value=""/><list><mapping class=""/></list></litepal>}. */
    private static LitePalDB readConfig(Context context) {
        String dbName = null;
        int version = 1;
        List<String> classNames = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only the dbname, version and mapping tags are read. Other tags, such as storage, are
            // ignored, so the database is opened by name in the app's own database folder, whereas
            // LitePal honours storage.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(parser.getName())) {
                    classNames.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        }
        if (dbName == null || dbName.trim().isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        LitePalDB db = new LitePalDB(dbName.trim(), version);
        for (String className : classNames) {
            db.addClassName(className.trim());
        }
        return db;
    }

    /** Creates the class's table, or adds the columns it lacks. */
    private static void createTable(SQLiteDatabase db, String className) {
        Class<?> modelClass;
        try {
            modelClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("mapped class " + className + " not found", e);
        }
        String table = modelClass.getSimpleName();
        List<Field> fields = columns(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            if (!ID.equalsIgnoreCase(field.getName())) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase());
            }
        } finally {
            cursor.close();
        }
        for (Field field : fields) {
            if (!existing.contains(field.getName().toLowerCase())) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType(field.getType()));
            }
        }
    }

    /** The stored fields: non-static, non-transient fields of simple types, up to LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * byte[] gets null here, so such fields are left out of the table, unlike LitePal, which
     * stores byte[] fields as BLOB columns.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static <T> T read(Class<T> modelClass, List<Field> fields, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index == -1 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    if (!s.isEmpty()) {
                        field.set(model, s.charAt(0));
                    }
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getLong(index) != 0);
                } else if (type == Date.class) {
                    field.set(model, new Date(cursor.getLong(index)));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else {
                    setNumber(field, model, cursor.getLong(index));
                }
            }
            if (model instanceof LitePalSupport) {
                ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from a row", e);
        }
    }

    private static void setNumber(Field field, Object model, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(model, (int) value);
        } else if (type == long.class || type == Long.class) {
            field.set(model, value);
        } else if (type == short.class || type == Short.class) {
            field.set(model, (short) value);
        } else if (type == byte.class || type == Byte.class) {
            field.set(model, (byte) value);
        }
    }
}
