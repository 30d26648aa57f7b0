package com.lordavio.exception;

/**
 * Base class of the app's own exceptions.
 */
public class AppException extends Exception
{
	/**
	 * A fixed id keeps serialized forms readable across builds that leave the fields unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public AppException(String msg)
	{
		super(msg);
	}
}
