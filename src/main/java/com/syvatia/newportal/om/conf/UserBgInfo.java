/*
 * Serializable record linking a user id and a file type to a background image held as a JDBC Blob;
 * the bg field is read and written through getBackground and setBackground.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;
import java.sql.Blob;

public class UserBgInfo implements Serializable{

	String userid;
	String filetype;
	Blob bg;
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public Blob getBackground() {
		return bg;
	}
	public void setBackground(Blob background) {
		this.bg = background;
	}
	
	
}
