package com.cmstopcloud.librarys.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores entities in the table their {@link g} names: every {@link a} field (the class's own and
 * its superclasses') is a column of the same name, the {@link f} field is the primary key, and the
 * {@link e} field, where a class has one, is the key that update and delete match rows on.
 */
public abstract class DatabaseExecutor<T> {
    protected Context context;
    private Class<?> type;

    public DatabaseExecutor(Context context) {
        this.context = context;
    }

    public abstract BaseDatabase getDatabaseHelper();

    public void insert(T t) throws IllegalAccessException {
        type = t.getClass();
        ContentValues values = new ContentValues();
        Field key = null;
        for (Field field : columns(t.getClass())) {
            PrimaryKey primary = field.getAnnotation(PrimaryKey.class);
            if (primary != null && !primary.assigned()) {
                key = field;
                continue;
            }
            put(values, field.getName(), field.get(t));
        }
        long id = getDatabaseHelper().getWritableDatabase().insert(table(t.getClass()), null, values);
        if (key != null && id != -1) {
            set(key, t, id);
        }
    }

    /**
     * Rows of the query as new T, filled column by column; an empty list when nothing matches.
     */
    public List<T> query(String sql, String[] args, Class<T> cls) throws ReflectiveOperationException {
        type = cls;
        List<T> list = new ArrayList<T>();
        Cursor cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sql, args);
        try {
            List<Field> fields = columns(cls);
            while (cursor.moveToNext()) {
                T t = cls.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0) {
                        index = columnIndexIgnoreCase(cursor, field.getName());
                    }
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(field, t, read(cursor, index, field.getType()));
                    }
                }
                list.add(t);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Supersedes what is stored under t's key: the rows that share its {@link e} field (else its
     * primary key) are cleared, and the caller stores the new rows after. The callers use it so
     * before they cache a fresh list of a menu, and to drop a cached group or a collected item.
     */
    public void update(T t) throws IllegalAccessException {
        delete(t);
    }

    public void delete(T t) throws IllegalAccessException {
        type = t.getClass();
        Field match = matchField(t.getClass());
        getDatabaseHelper().getWritableDatabase().delete(table(t.getClass()),
                match.getName() + " = ?", new String[]{String.valueOf(match.get(t))});
    }

    /**
     * Deletes by primary key from the table of the type this executor last stored or read.
     */
    public void deleteById(int id) {
        Field key = primaryKey(type);
        getDatabaseHelper().getWritableDatabase().delete(table(type), key.getName() + " = ?",
                new String[]{String.valueOf(id)});
    }

    public void deleteWhere(Class<T> cls, String where, String[] args) {
        type = cls;
        getDatabaseHelper().getWritableDatabase().delete(table(cls), where, args);
    }

    private static String table(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) {
                return table.name();
            }
        }
        throw new IllegalArgumentException(cls.getName() + " names no table");
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field field : columns(cls)) {
            if (field.getAnnotation(PrimaryKey.class) != null) {
                return field;
            }
        }
        throw new IllegalArgumentException(cls.getName() + " has no primary key");
    }

    private static Field matchField(Class<?> cls) {
        for (Field field : columns(cls)) {
            if (field.getAnnotation(MatchKey.class) != null) {
                return field;
            }
        }
        return primaryKey(cls);
    }

    private static int columnIndexIgnoreCase(Cursor cursor, String name) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(column, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private static void set(Field field, Object t, Object value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (value instanceof Long && (type == int.class || type == Integer.class)) {
            value = ((Long) value).intValue();
        } else if (value instanceof Long && (type == String.class)) {
            value = String.valueOf(value);
        }
        field.set(t, value);
    }
}
