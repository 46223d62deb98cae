/*
 * A serializable group with id, name, DN and description accessors, plus links up to a parent
 * group and down to a collection of children.
 */
package com.syvatia.newportal.om;

import java.io.Serializable;
import java.util.Collection;

public interface Group extends Serializable
{
	public void setGroupId(String groupNo);
	public String getGroupId();
	
	public void setGroupName(String groupName);
	public String getGroupName();
	
	public void setGroupDn(String groupDn);
	public String getGroupDn();
	
	public void setGroupDescription(String groupDescription);
	public String getGroupDescription();
	
	public Group getParent();
	
	public Collection getChildren();
}
