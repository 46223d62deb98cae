/*
 * Provides static helpers for the layout code: building the relative path of a skin template,
 * probing the web application's real directory for locale-specific variants, and splitting a
 * string on a single character while keeping empty pieces.
 */
package com.syvatia.newportal.layout;

import com.syvatia.newportal.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Category;

public class LayoutUtil {
    private static Category log = Category.getInstance(LayoutUtil.class);

    /**
     * 获取用户界面配置的模板文件相对路径，采用了固定语法，便于定位文件
     *
     * @param theme    主题名称
     * @param loc      用户选择的language 语言
     * @param pageName 页面类型:default ,login ,normal ,pop ,nav ,
     * @param fileName 文件后缀：例如.screen.jsp
     * @return 以skins/开头的模板文件相对路径
     */
    public static String getThemeFile(String theme, Locale loc, String pageName, String fileName) {
        String strSkins = theme;
        // A null or blank theme falls back to the default skin directory.
        if (strSkins == null || strSkins.trim().length() < 1) {
            strSkins = "default";
        }
        strSkins = "skins/" + strSkins + "/";
        String strFile = pageName;
        // Without a locale no file is probed and the result is just pageName plus the suffix.
        if (loc != null) {
            String realPath = Environment.getInstance().getRealPath();
            String strTmp = loc.toString();  //zh_CN
            // The locale text is appended with no separator, so default plus zh_CN gives
            // defaultzh_CN.
            String strFile1 = strFile + strTmp;
            //如果文件不存在
            File f = new File(realPath + "/" + strSkins + "/" + strFile1 + fileName);
            if (f.exists())
                strFile = strFile1;
            else {
                log.debug("'" + realPath + "/" + strSkins + "/" + strFile1 + fileName + "' not found!");
                strTmp = loc.getCountry();  //CN
                strFile1 = strFile + strTmp;
                //如果文件不存在，就只用国家代码再试
                f = new File(realPath + "/" + strSkins + "/" + strFile1 + fileName);
                if (f.exists()) {
                    strFile = strFile1;
                } else {
                    log.debug("'" + realPath + "/" + strSkins + "/" + strFile1 + fileName + "' not found!");
                }
            }
        }
        // If neither variant exists the plain page name is used without checking that its file
        // exists.
        strFile = strFile + fileName;

        return strSkins + strFile;
    }

    /**
     * 分拆字符串，按照以字符c分开的
     *
     * @param instr 　被分拆字符穿
     * @param c     　以该字符分开
     * @return 数组
     */
    public static String[] spliceString(String instr, char c) {
        if (instr == null) {
            return null;
        }
        ArrayList alist = new ArrayList();
        // 起始开始位置
        int spos = -1;
        // 结束位置
        int epos = 0;
        int len = instr.length();
        while (epos >= 0) {
            // Searching from spos + 1 keeps empty pieces: for "a,,b" split on ',' the pieces are
            // "a", "" and "b".
            epos = instr.indexOf(c, spos + 1);
            if (epos < 0) {
                // The text after the last delimiter, or the whole input when c never occurs,
                // becomes the final piece.
                alist.add(instr.substring(spos + 1, len));
                break;
            } else {
                alist.add(instr.substring(spos + 1, epos));
                spos = epos;
            }
        }
        if (alist == null || alist.size() < 1)
            return null;
        String[] retstrs = new String[alist.size()];
        retstrs = (String[]) alist.toArray(retstrs);
        return retstrs;
    }
}
