/*
 * Checks that the portal's real path is known and that two self-check configuration files can be
 * opened under it. The constructor reads the path from Environment, and getInitState and
 * getResultStr report the outcome. checkselfConfig then tests the files against that same path.
 * resultStr keeps only the message of the most recent failure.
 */
package com.syvatia.newportal.checkself;

import com.syvatia.newportal.Environment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EnvironmentCheck {
	
	/**
	 * Null until a check fails; each failure overwrites the previous message.
	 */
	private String resultStr;
	private boolean initState;
	
	private String _realpath;
	/**
     * Creates a new EnvironmentCheck.
     */
    public EnvironmentCheck() {
	   init();
    }
    /**
     * Initializes the check, verifying that the real path is defined.
     */
    protected void init() {
        /*确定realpath是否正确定义*/
        _realpath = Environment.getInstance().getRealPath();
        // An empty path is treated the same as a missing one, so initState is false for both null
        // and "".
        if (_realpath == null || _realpath.length() <= 0) {
            initState = false;
            resultStr = "找不到自检程序所需要的配置文件！";
        } else {
        	initState = true;
		}
    }
    public boolean getInitState() {
    	return initState;
    }
    public String getResultStr() {
    	return resultStr;
    }
    /**获得realpath  */
    public String getRealPath() {
    	return _realpath;
    }
    /**判断自检程序需运行配置文件是否都存在  */
    public boolean checkselfConfig() {
		boolean state = true;
    	String dbdataFile = _realpath+ContantsCheckself.CHECKSELF_DBDATA;
    	String mapFile = _realpath+ContantsCheckself.CHECKSELF_MAPPING;
    	FileInputStream fis;
    	
    	// The file is opened and closed only to prove it exists and is readable; its content is
    	// never parsed.
    	try {
    		fis = new FileInputStream(dbdataFile);
			fis.close();
		} catch (FileNotFoundException e) {
			state = false;
			resultStr = "找不到自检程序所需要的数据的配置文件（DBdata.xml）！";
			e.printStackTrace();
		} catch (IOException e1) {
			state = false;
			resultStr = "读取自检程序所需要的数据的配置文件（DBdata.xml）出错！";
			e1.printStackTrace();
		}
    	
    	// This check runs even when the first one failed, so if both files are missing, state is
    	// false and resultStr holds the mapping-file message.
    	try {
    		fis = new FileInputStream(mapFile);
			fis.close();
		} catch (FileNotFoundException e) {
			state = false;
			resultStr = "找不到自检程序所需要的数据的映射文件（mapping.xml）！";
			e.printStackTrace();
		} catch (IOException e1) {
			state = false;
			resultStr = "读取自检程序所需要的数据的映射文件（mapping.xml）出错！";
			e1.printStackTrace();
		}
    	
		return state;
	}

}
