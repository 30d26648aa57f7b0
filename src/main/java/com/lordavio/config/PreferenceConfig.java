/*
 * Stores config values in the app's default SharedPreferences through one shared instance made
 * from the application context. Each typed setter builds an editor and commits it at once. Shorts
 * are kept as int entries, doubles as long entries holding their bit pattern, and byte arrays as
 * Base64 strings, and the getters undo the same mapping. Int-keyed overloads turn a string
 * resource id into its text and use that text as the key. getConfig and setConfig map an object's
 * non-static fields to same-named keys with these encodings.
 */
package com.lordavio.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Config over the application's default SharedPreferences. One instance is shared by the whole
 * app; every write is committed at once, and reads and writes keep working after close().
 */
public class PreferenceConfig implements Config
{
	private static PreferenceConfig instance;

	private final Context context;
	private final SharedPreferences prefs;
	/**
	 * Starts true, so isClosed reports closed until open or loadConfig runs; only the flag methods
	 * read or set it.
	 */
	private volatile boolean closed = true;
	private volatile boolean loaded = false;

	private PreferenceConfig(Context context)
	{
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized Config getPreferenceConfig(Context context)
	{
		if (instance == null)
		{
			// The application context lives as long as the process, so the shared instance does
			// not keep the passed activity; the fallback covers a context that has no application
			// context.
			Context app = context.getApplicationContext();
			instance = new PreferenceConfig(app != null ? app : context);
		}
		return instance;
	}

	private void commit(SharedPreferences.Editor editor)
	{
		// commit writes synchronously and returns once the value is on disk, so every setter
		// blocks its calling thread for that write.
		editor.commit();
	}

	@Override
	public void setInt(String key, int v)
	{
		commit(prefs.edit().putInt(key, v));
	}

	@Override
	public int getInt(String key, int def)
	{
		return prefs.getInt(key, def);
	}

	@Override
	public void setLong(String key, long v)
	{
		commit(prefs.edit().putLong(key, v));
	}

	@Override
	public long getLong(String key, Long def)
	{
		return prefs.getLong(key, def);
	}

	@Override
	public void setShort(String key, short v)
	{
		setInt(key, v);
	}

	@Override
	public short getShort(String key, Short def)
	{
		// setShort stores the short as an int, so the int read here is narrowed back; the Short
		// default unboxes and widens to int.
		return (short) prefs.getInt(key, def);
	}

	@Override
	public void setDouble(String key, double v)
	{
		setLong(key, Double.doubleToLongBits(v));
	}

	@Override
	public double getDouble(String key, Double def)
	{
		// Doubles are kept as the long of their bit pattern, so presence is checked first: a
		// missing key must return def and not the double made from 0L bits.
		return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : def;
	}

	@Override
	public void setByte(String key, byte[] b)
	{
		// NO_WRAP keeps the text on one line; a null array passes a null string, which
		// SharedPreferences treats as removing the key.
		setString(key, b == null ? null : Base64.encodeToString(b, Base64.NO_WRAP));
	}

	@Override
	public byte[] getByte(String key, byte[] def)
	{
		String s = prefs.getString(key, null);
		return s == null ? def : Base64.decode(s, Base64.NO_WRAP);
	}

	@Override
	public void setFloat(String key, float f)
	{
		commit(prefs.edit().putFloat(key, f));
	}

	@Override
	public float getFloat(String key, Float def)
	{
		return prefs.getFloat(key, def);
	}

	@Override
	public void setString(String key, String s)
	{
		commit(prefs.edit().putString(key, s));
	}

	@Override
	public String getString(String key, String def)
	{
		return prefs.getString(key, def);
	}

	@Override
	public void setBoolean(String key, Boolean b)
	{
		commit(prefs.edit().putBoolean(key, b));
	}

	@Override
	public boolean getBoolean(String key, Boolean def)
	{
		return prefs.getBoolean(key, def);
	}

	@Override
	public void setInt(int key, int v)
	{
		// The resource id is resolved to its string, so an id and the literal text of its string
		// address the same entry.
		setInt(context.getString(key), v);
	}

	@Override
	public int getInt(int key, int def)
	{
		return getInt(context.getString(key), def);
	}

	@Override
	public void setLong(int key, long v)
	{
		setLong(context.getString(key), v);
	}

	@Override
	public long getLong(int key, Long def)
	{
		return getLong(context.getString(key), def);
	}

	@Override
	public void setShort(int key, short v)
	{
		setShort(context.getString(key), v);
	}

	@Override
	public short getShort(int key, Short def)
	{
		return getShort(context.getString(key), def);
	}

	@Override
	public void setDouble(int key, double v)
	{
		setDouble(context.getString(key), v);
	}

	@Override
	public double getDouble(int key, Double def)
	{
		return getDouble(context.getString(key), def);
	}

	@Override
	public void setByte(int key, byte[] b)
	{
		setByte(context.getString(key), b);
	}

	@Override
	public byte[] getByte(int key, byte[] def)
	{
		return getByte(context.getString(key), def);
	}

	@Override
	public void setFloat(int key, float f)
	{
		setFloat(context.getString(key), f);
	}

	@Override
	public float getFloat(int key, Float def)
	{
		return getFloat(context.getString(key), def);
	}

	@Override
	public void setString(int key, String s)
	{
		setString(context.getString(key), s);
	}

	@Override
	public String getString(int key, String def)
	{
		return getString(context.getString(key), def);
	}

	@Override
	public void setBoolean(int key, Boolean b)
	{
		setBoolean(context.getString(key), b);
	}

	@Override
	public boolean getBoolean(int key, Boolean def)
	{
		return getBoolean(context.getString(key), def);
	}

	@Override
	public void remove(String key)
	{
		commit(prefs.edit().remove(key));
	}

	@Override
	public void remove(String... keys)
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys)
		{
			editor.remove(key);
		}
		// All keys go out in one commit, so they are removed together in a single write.
		commit(editor);
	}

	@Override
	public void clear()
	{
		commit(prefs.edit().clear());
	}

	/**
	 * Marks the store closed. SharedPreferences hold no resource, so the shared object stays usable.
	 */
	@Override
	public void close()
	{
		closed = true;
		// Closing also clears loaded, so isLoadConfig stays false until the next loadConfig.
		loaded = false;
	}

	@Override
	public void open()
	{
		closed = false;
	}

	@Override
	public void loadConfig()
	{
		open();
		loaded = true;
	}

	/**
	 * Builds a T (no-arg constructor) whose non-static String, primitive and boxed fields are read
	 * from keys named after the fields; setConfig writes them the same way.
	 */
	@Override
	public <T> T getConfig(Class<T> T)
	{
		try
		{
			T obj = T.newInstance();
			Map<String, ?> all = prefs.getAll();
			for (Field f : T.getDeclaredFields())
			{
				Object v = all.get(f.getName());
				// Static fields and keys with no stored value are skipped, so those fields keep
				// what the no-arg constructor gave them.
				if (Modifier.isStatic(f.getModifiers()) || v == null)
				{
					continue;
				}
				f.setAccessible(true);
				Class<?> type = f.getType();
				// This undoes setConfig's encodings: a short comes back as an Integer and a double
				// as the Long of its bits; other values are set as stored.
				if (type == short.class || type == Short.class)
				{
					v = ((Integer) v).shortValue();
				} else if (type == double.class || type == Double.class)
				{
					v = Double.longBitsToDouble((Long) v);
				}
				try
				{
					f.set(obj, v);
				} catch (IllegalArgumentException e)
				{
					// a field of a type setConfig does not store
				}
			}
			return obj;
		} catch (Exception e)
		{
			// Any other failure, such as T lacking an accessible no-arg constructor, yields null
			// rather than a half-filled object.
			return null;
		}
	}

	@Override
	public void setConfig(Object obj)
	{
		try
		{
			for (Field f : obj.getClass().getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()))
				{
					continue;
				}
				f.setAccessible(true);
				// A null field value matches none of the branches below, so its key is left as it
				// is; fields of other types, byte arrays included, are not written.
				Object v = f.get(obj);
				String key = f.getName();
				if (v instanceof String)
				{
					setString(key, (String) v);
				} else if (v instanceof Integer)
				{
					setInt(key, (Integer) v);
				} else if (v instanceof Short)
				{
					setShort(key, (Short) v);
				} else if (v instanceof Long)
				{
					setLong(key, (Long) v);
				} else if (v instanceof Double)
				{
					setDouble(key, (Double) v);
				} else if (v instanceof Float)
				{
					setFloat(key, (Float) v);
				} else if (v instanceof Boolean)
				{
					setBoolean(key, (Boolean) v);
				}
			}
		} catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public Boolean isLoadConfig()
	{
		return loaded;
	}
}
