/*
 * Checks that skin template directories under the portal root contain four required template
 * files. vmDefaultCheck examines only the default skin and stops at the first missing file.
 * getVMList examines every entry of the template directory. Both rely on FileCheck, which opens
 * each file and reads it into the shared Properties. Any failure in FileCheck writes a message to
 * resultStr, so resultStr reflects the last failing file.
 */
package com.syvatia.newportal.checkself;

import com.syvatia.newportal.util.CastorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;

public class VMCheck {

    private static Category log = Category.getInstance(DBCheck.class);

	private CastorUtil _castor = new CastorUtil();
    /**
     * Shared by every FileCheck call, so entries read from each template file accumulate here.
     */
    private Properties _properties = new Properties();
    private EnvironmentCheck env;
    private String portalRoot;

	private String resultStr;
	/**
     * Creates a new VMCheck.
     */
    public VMCheck() {
	   env = new EnvironmentCheck();
	   portalRoot = env.getRealPath();
       if (portalRoot == null || portalRoot.length() <= 0) {
       		portalRoot = System.getProperty("portal.home");
       }
    }
    public String getResultStr() {
    	return resultStr;
    }
    /**检查默认皮肤的模板文件是否齐全 */
    public boolean vmDefaultCheck() {
    	boolean state = true;
		String vmPath = portalRoot + ContantsCheckself.VM_DIRECTORY + "default/";
		state = FileCheck(vmPath,ContantsCheckself.VMFILE_CONTROL_VM);
		// Stops early, so resultStr names the first missing file in the order control, controler,
		// page, screen.
		if(! state)
			return state;	
		
		state = FileCheck(vmPath,ContantsCheckself.VMFILE_CONTROLER_VM);
		if(! state)
			return state;		
		
		state = FileCheck(vmPath,ContantsCheckself.VMFILE_PAGE_VM);
		if(! state)
			return state;

		state = FileCheck(vmPath,ContantsCheckself.VMFILE_SCREEN_VM);
		
		return state;
    }
   
    /** 每个皮肤依次加入名称和其模板文件是否齐全（"true"/"false"） */
    public List getVMList(){
		List vmList = new ArrayList();
    	String vmPath = portalRoot + ContantsCheckself.VM_DIRECTORY;
    	File vmDirector = new File(vmPath);
    	String[] vms;
    	// If the path is not a directory or cannot be listed, the list stays empty.
    	if(vmDirector.isDirectory()){
    		vms = vmDirector.list();
    		if(vms != null){
				for(int i =0; i<vms.length; i++){
					vmList.add(vms[i]);
					boolean state1 = true;
					boolean state2 = true;
					boolean state3 = true;
					boolean state4 = true;
					// All four files are checked even after a failure, so resultStr names the last
					// missing file for this entry.
					state1 = FileCheck(vmPath + vms[i] + "/",ContantsCheckself.VMFILE_CONTROL_VM);
					state2 = FileCheck(vmPath + vms[i] + "/",ContantsCheckself.VMFILE_CONTROLER_VM);
					state3 = FileCheck(vmPath + vms[i] + "/",ContantsCheckself.VMFILE_PAGE_VM);
					state4 = FileCheck(vmPath + vms[i] + "/",ContantsCheckself.VMFILE_SCREEN_VM);
					if(state1 && state2 && state3 && state4){
						vmList.add("true");
					}else{
						vmList.add("false");
					}
				}
    		    return vmList;
    		}     
    	}
    	 return vmList;
    }
    /**判断文件是否存在并可读 */
    public boolean FileCheck(String vmPath,String fileName) {
    	boolean state = true;
	    FileInputStream fis;
        try {
            fis = new FileInputStream(vmPath + fileName);
            // Reading the file as properties means an IOException during reading counts as a
            // failure, and resultStr gets the read-error message.
            _properties.load(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			state = false;
			resultStr = "找不到模板文件" + fileName + "！";
			e.printStackTrace();
		} catch (IOException e1) {
			state = false;
			resultStr = "读取模板文件" + fileName + "出错！";
			e1.printStackTrace();
		}
		return state;
    }
    

}
