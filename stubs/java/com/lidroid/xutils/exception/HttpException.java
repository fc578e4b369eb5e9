// Stand-in for xUtils 2 HttpException (com.lidroid.xutils.exception): the code is the HTTP status,
// or 0 when no answer came.
package com.lidroid.xutils.exception;

public class HttpException extends Exception
{
	private int exceptionCode;

	public HttpException()
	{
	}

	public HttpException(int exceptionCode, String detailMessage)
	{
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode()
	{
		return exceptionCode;
	}
}
