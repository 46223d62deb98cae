/*
 * A serializable permission with a settable id and name.
 */
package com.syvatia.newportal.security;

import java.io.Serializable;

public interface Permission extends Serializable {
	public void setId(String id);
	public String getId();
	public void setName(String name);
	public String getName();
}
