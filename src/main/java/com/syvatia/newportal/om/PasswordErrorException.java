package com.syvatia.newportal.om;

import com.syvatia.newportal.util.PortalException;

/**
 * 密码错误。主要是设计如果有检查密码的服务，当密码错误的时候，该服务可以抛出这个异常。
 *
 */

public class PasswordErrorException extends PortalException {
	/**
	 * Message-only form, for when there is no underlying exception to wrap.
	 */
	public PasswordErrorException(String msg) {
		super(msg);
	}

	/**
	 * 构造函数。
	 */
	public PasswordErrorException() { }

	/**
	 * 构造函数。
	 * @param	e 包装的异常对象。
	 */
	public PasswordErrorException(Throwable e){
		super(e);
	}

	/**
	 * 构造函数。
	 * @param	message	异常描述。
	 * @param	cause 包装的异常对象。
	 */
	public PasswordErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
