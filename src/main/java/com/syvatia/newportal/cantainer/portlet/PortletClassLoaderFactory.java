package com.syvatia.newportal.cantainer.portlet;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Builds the class loader of a portlet package.
 */
public class PortletClassLoaderFactory {

    private static Category log = Category.getInstance(PortletClassLoaderFactory.class);

    /**
     * Only ".jar" and ".zip" files are taken from a lib directory.
     */
    private static FileFilter JAR_FILTER = new FileFilter() {
        public boolean accept(File file) {
            String name = file.getName().toLowerCase();
            return file.isFile() && (name.endsWith(".jar") || name.endsWith(".zip"));
        }
    };

    private PortletClassLoaderFactory() {
    }

    /**
     * The repositories are the class directories in the given order, followed by the jars of each
     * lib directory in turn (sorted by name within a directory). Null or missing directories are
     * skipped.
     */
    public static PortletClassLoader createClassLoader(File[] classDirs, File[] libDirs, ClassLoader parent)
            throws MalformedURLException {
        List repositories = new ArrayList();
        if (classDirs != null) {
            for (int i = 0; i < classDirs.length; i++) {
                if (classDirs[i] != null && classDirs[i].isDirectory()) {
                    // toURI ends an existing directory with "/", so URLClassLoader reads it as a
                    // directory and not as a jar.
                    repositories.add(classDirs[i].toURI().toURL().toString());
                }
            }
        }
        if (libDirs != null) {
            for (int i = 0; i < libDirs.length; i++) {
                if (libDirs[i] == null || !libDirs[i].isDirectory()) {
                    continue;
                }
                File[] jars = libDirs[i].listFiles(JAR_FILTER);
                if (jars == null) {
                    continue;
                }
                Arrays.sort(jars);
                for (int j = 0; j < jars.length; j++) {
                    repositories.add(jars[j].toURI().toURL().toString());
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("portlet class loader repositories: " + repositories);
        }
        return new PortletClassLoader((String[]) repositories.toArray(new String[repositories.size()]), parent);
    }
}
