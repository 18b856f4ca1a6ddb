// Stand-in replacement for afinal's FinalDb (object storage on SQLite), written from this app's calls.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Table;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table per entity class: @Table(name) or the class name with '.' as '_'. The columns are the
 * class's own non-static fields; the int field id is the autoincrement key and is never written.
 * The table is created on first use.
 */
public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	/** Writes every column of the row whose id is the entity's id. */
	public void update(Object entity) {
		try {
			// The key here is only a declared field named exactly id. afinal's FinalDb also takes
			// a field marked with its @Id annotation or named _id.
			Field id = entity.getClass().getDeclaredField("id");
			id.setAccessible(true);
			db.update(table(entity.getClass()), values(entity), "id=?", new String[] { String.valueOf(id.get(entity)) });
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, null, null, null, null);
		try {
			Constructor<T> con = clazz.getDeclaredConstructor();
			con.setAccessible(true);
			while (c.moveToNext()) {
				T obj = con.newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					Object v;
					if (c.isNull(i)) {
						if (t.isPrimitive()) continue;
						v = null;
					} else if (t == int.class || t == Integer.class) {
						v = c.getInt(i);
					} else if (t == long.class || t == Long.class) {
						v = c.getLong(i);
					} else if (t == boolean.class || t == Boolean.class) {
						v = c.getInt(i) != 0;
					} else if (t == float.class || t == Float.class) {
						v = c.getFloat(i);
					} else if (t == double.class || t == Double.class) {
						v = c.getDouble(i);
					} else {
						v = c.getString(i);
					}
					f.set(obj, v);
				}
				list.add(obj);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private String table(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		String name = t != null ? t.name() : clazz.getName().replace('.', '_');
		if (tables.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String sep = "";
			for (Field f : columns(clazz)) {
				sql.append(sep).append(f.getName()).append(' ').append(f.getName().equals("id")
						? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		return "INTEGER";
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Object get(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			if (f.getName().equals("id")) continue;
			Object v = get(f, entity);
			String k = f.getName();
			if (v == null) cv.putNull(k);
			else if (v instanceof Boolean) cv.put(k, ((Boolean) v) ? 1 : 0);
			else if (v instanceof Integer) cv.put(k, (Integer) v);
			else if (v instanceof Long) cv.put(k, (Long) v);
			else if (v instanceof Float) cv.put(k, (Float) v);
			else if (v instanceof Double) cv.put(k, (Double) v);
			else cv.put(k, v.toString());
		}
		return cv;
	}
}
