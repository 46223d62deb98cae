/*
 * Checked exception for portlet container failures.
 */
package com.syvatia.newportal.cantainer;

/**
 *CDF Portlet容器危机时，抛出的异常。
 */
public class PortletContainerException extends Exception
{
	public PortletContainerException(String msg)
	{
		super(msg);
	}

	public PortletContainerException(Throwable e)
	{
		super(e);
	}

	public PortletContainerException(){}
	
	/**
	 * Keeps only the message: the cause is printed to standard error at construction and not
	 * attached, so getCause() returns null.
	 */
	public PortletContainerException(String smg, Throwable e)
	{
		super(smg);
		e.printStackTrace();
	}
}
