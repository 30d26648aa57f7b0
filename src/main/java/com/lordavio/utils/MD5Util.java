package com.lordavio.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex characters (safe as a file name).
 */
public class MD5Util
{
	public static String md5(String s)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
