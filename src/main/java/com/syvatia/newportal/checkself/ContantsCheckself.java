/*
 * Holds fixed self-check locations: the expected-database XML and its Castor mapping file, both
 * appended to the portal install root, plus the skins directory and template file names.
 */
package com.syvatia.newportal.checkself;

/**
 * 本文件中定义系统自检所用的contants
 */
public class ContantsCheckself {

	//自检的数据库的检查的数据文件的路径
	public final static String CHECKSELF_DBDATA = "/WEB-INF/checkself/DBdata.xml";
	//自检bean和数据库表字段的映射文件的路径
	public final static String CHECKSELF_MAPPING = "/WEB-INF/checkself/mapping.xml";

	//自检界面所用模板的路径
	public final static String VM_DIRECTORY = "/skins/";

	public static final String VMFILE_CONTROL_VM = "default.control.vm";
	public static final String VMFILE_PAGE_VM = "default.page.vm";
	public static final String VMFILE_SCREEN_VM = "default.screen.vm";
	public static final String VMFILE_CONTROLER_VM = "default.controller.vm";

}
