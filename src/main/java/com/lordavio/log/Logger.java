/*
 * Contract for loggers: open/close around use, one method per level, and println taking one of the
 * priority constants.
 */
package com.lordavio.log;

/**
 * 日志输出
 *
 */
public interface Logger {

	/**
	 * The numbers 2 through 7 equal android.util.Log's VERBOSE through ASSERT.
	 */
	int TRACE = 2;
	int DEBUG = 3;
	int INFO = 4;
	int WARN = 5;
	int ERROR = 6;
	int ASSERT = 7;	
	
	public void open();
	public void close();
	
	public void d(String tag, String msg);
	public void i(String tag, String msg);
	public void w(String tag, String msg);
	public void e(String tag, String msg);
	public void t(String tag, String msg);
	public void println(int priority, String tag, String msg);
}
