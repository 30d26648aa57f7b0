/*
 * Exception carrying only a message, passed straight to AppException.
 */
package com.lordavio.exception;

public class FileAlreadyExistException extends AppException
{
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String msg)
	{
		super(msg);
	}
}
