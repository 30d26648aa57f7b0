package com.lordavio.utils;

import java.util.regex.Pattern;

/**
 * String checks used by the forms and the remote layer.
 */
public class StringUtils
{
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** True when s is not null and holds at least one non-whitespace character. */
	public static boolean isNotBlank(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/** True only for null or "" (whitespace is not trimmed). */
	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** True only for null or "" (whitespace is not trimmed). */
	public static boolean isEmpty(String s)
	{
		return isNullOrEmpty(s);
	}

	public static boolean isEmail(String s)
	{
		return s != null && EMAIL.matcher(s).matches();
	}

	/** The password hash sent to the server: 32 lowercase hex characters of MD5. */
	public static String MD5Encryption(String s)
	{
		return MD5Util.md5(s);
	}
}
