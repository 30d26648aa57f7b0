/*
 * Typed key-value settings store with setters and getters for int, long, short, double, byte
 * arrays, float, String and boolean. Each type has both a String-key and an int-key form, and each
 * getter takes a default value. Lifecycle methods cover open, close, load, clear and removal.
 * getConfig and setConfig exchange whole objects. In this program a config is obtained, then
 * loadConfig is called, and only then are values read.
 */
package com.lordavio.config;

/**
 * 配置文件管理类
 */
public interface Config
{
	public void setInt(String key, int v);

	public int getInt(String key, int def);

	public void setLong(String key, long v);

	public long getLong(String key, Long def);

	public void setShort(String key, short v);

	public short getShort(String key, Short def);

	public void setDouble(String key, double v);

	public double getDouble(String key, Double def);

	public void setByte(String key, byte[] b);

	public byte[] getByte(String key, byte[] def);

	public void setFloat(String key, float f);

	public float getFloat(String key, Float def);

	public void setString(String key, String s);

	public String getString(String key, String def);

	public void setBoolean(String key, Boolean b);

	public boolean getBoolean(String key, Boolean def);

	public void setInt(int key, int v);

	public int getInt(int key, int def);

	public void setLong(int key, long v);

	public long getLong(int key, Long def);

	public void setShort(int key, short v);

	public short getShort(int key, Short def);

	public void setDouble(int key, double v);

	public double getDouble(int key, Double def);

	public void setByte(int key, byte[] b);

	public byte[] getByte(int key, byte[] def);

	public void setFloat(int key, float f);

	public float getFloat(int key, Float def);

	public void setString(int key, String s);

	public String getString(int key, String def);

	public void setBoolean(int key, Boolean b);

	public boolean getBoolean(int key, Boolean def);

	public void remove(String key);

	/**
	 * A call with one String argument resolves to remove(String) rather than this varargs form,
	 * because Java prefers the non-varargs overload.
	 */
	public void remove(String... keys);

	public void clear();

	public void close();

	public void open();

	/**
	 * Callers in this program call it right after obtaining the config and before any getter.
	 */
	public void loadConfig();

	public <T> T getConfig(Class<T> T);

	public void setConfig(Object obj);

	public boolean isClosed();

	public Boolean isLoadConfig();
}
