/*
 * Unpacks portlet application .war archives from the translated /portletapps directory and writes
 * a plain-text record of each package and entry to the translated deploy_result file. deployAll
 * hands every archive to deploy, and deployUndeployed hands over only archives newer than that
 * record. deploy itself skips any archive whose unpacked directory is at least as new as the
 * archive. Every path goes through the caller's PathTranslator, and each entry's target is checked
 * to lie inside its package directory before it is written.
 */
package com.syvatia.newportal.cantainer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.portlet.PortletException;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class Deployment {
    
    private static Category log = Category.getInstance(Deployment.class.getName());

	public static final String DEPLOYMENT_RESULT_DIR = "/WEB-INF/log/deploy_result";

	public static final String DEPLOYABLE_DIR = "/portletapps";


	public interface PathTranslator {
	    String translate(String path);
    }

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
	 * separator keeps a sibling from matching: base /apps/demo becomes /apps/demo/, which
	 * /apps/demo2/x does not start with. The base itself is not counted as within.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	public static void deployAll(final PathTranslator pathTrans) throws FileNotFoundException, IOException, SAXException, PortletException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		//获取可部署文件路径
		File deployableDir = new File(pathTrans.translate(DEPLOYABLE_DIR));
		File deployResultFile = new File(pathTrans.translate(DEPLOYMENT_RESULT_DIR));
		File[] files = deployableDir.listFiles(new FileFilter(){
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".war");
			}
		});
		// listFiles returns null when the directory is missing or unreadable; then nothing is
		// deployed and no record is written.
		if (files == null) return;

		deploy(files, pathTrans);

    }
	
	/**
	 * 只部署那些未部署的文件
	 * @param pathTrans 对相对路径如/*, /WEB-INF/*, /portletapps/*的翻译, servletContext.getRealPath()通常是最佳选择
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SAXException
	 * @throws PortletException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public static void deployUndeployed(final PathTranslator pathTrans) throws FileNotFoundException, IOException, SAXException, PortletException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		File deployableDir = new File(pathTrans.translate(DEPLOYABLE_DIR));
		File deployResultFile = new File(pathTrans.translate(DEPLOYMENT_RESULT_DIR));
		// lastModified is 0 when the record file does not exist, so on a first run every archive
		// qualifies. Each deploy rewrites the record, which moves this mark forward.
		final long latestTS = deployResultFile.lastModified();
		File[] files = deployableDir.listFiles(new FileFilter(){
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".war") && file.lastModified() > latestTS;
			}
		});
		if (files == null) return;

		deploy(files, pathTrans);
	}

	
	public static void deploy(File[] files, PathTranslator pathTrans) throws IOException, FileNotFoundException, SAXException, PortletException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		File deployResultFile = new File(pathTrans.translate(DEPLOYMENT_RESULT_DIR));

		// FileWriter truncates the record, so it holds only the lines from the latest run.
		PrintWriter result = new PrintWriter(new FileWriter(deployResultFile));
		byte[] bs = new byte[1024];

		for (int i = 0; i < files.length; i++) {
			File war = files[i];
			// Example: TestPortletApp.war gives package name TestPortletApp.
			String packageName = war.getName().substring(0,war.getName().length() - ".war".length());
			result.println("Package : " + packageName);
			
			File dwar = new File(war.getPath().substring(0,war.getPath().length() - ".war".length()));
			// An unpacked directory at least as new as the archive counts as deployed, so only a
			// newer archive is extracted again.
			if( dwar.exists() && dwar.lastModified() >= war.lastModified() ) {
				result.println("Not modified : " + packageName);
				continue;
			}
			JarInputStream jarIn = new JarInputStream(new FileInputStream(war));
			ZipEntry jarEntry;
			while ((jarEntry = jarIn.getNextJarEntry()) != null) {
				String name = jarEntry.getName();
				// Directory entries carry no data and are skipped.
				if(jarEntry.isDirectory()) continue;
				File path = new File(pathTrans.translate( DEPLOYABLE_DIR+ "/" + packageName + "/" + name)); //portletapps/TestPortletApp/WEB-INF/*,...
				// An entry whose name climbs out of the package directory, such as
				// ../../WEB-INF/web.xml, is recorded as Skipped and not written.
				if (!isWithin(new File(pathTrans.translate(DEPLOYABLE_DIR + "/" + packageName)), path)) {
					result.println("Skipped : " + name);
					continue;
				}
				//因为那些目录是不存在单独ZipEntry的，所以必须getParentFile().mkdirs();
				path.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(path);
				int len;
				// Copies in 1024-byte chunks, reusing one buffer across entries; available() drops
				// to 0 once the current entry has been fully read.
				while ((jarIn.available() > 0) && (len = jarIn.read(bs)) >= 0) {
					out.write(bs, 0, len);
				}
				out.close();
				result.println(name + " to " + path);
			}
			jarIn.close();
		}
		result.close();
    }

	/**
	 * Differs from deploy only in routing: WEB-INF/classes and WEB-INF/lib entries go to the
	 * translated WEB-INF/classes and WEB-INF/lib paths, which carry no package name, and every
	 * other entry is unpacked into the package directory as in deploy.
	 */
	public static void __deploy(File[] files, PathTranslator pathTrans) throws IOException, FileNotFoundException, SAXException, PortletException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		File deployResultFile = new File(pathTrans.translate(DEPLOYMENT_RESULT_DIR));
		PrintWriter result = new PrintWriter(new FileWriter(deployResultFile));
		byte[] bs = new byte[1024];

		for (int i = 0; i < files.length; i++) {
			File war = files[i];
			String packageName = war.getName().substring(0,war.getName().length() - ".war".length());
			result.println("Package : " + packageName);
			
			File dwar = new File(war.getPath().substring(0,war.getPath().length() - ".war".length()));
			if( dwar.exists() && dwar.lastModified() >= war.lastModified() ) {
				result.println("Not modified : " + packageName);
				continue;
			}
			JarInputStream jarIn = new JarInputStream(new FileInputStream(war));
			ZipEntry jarEntry;
			while ((jarEntry = jarIn.getNextJarEntry()) != null) {
				String name = jarEntry.getName();
				if(jarEntry.isDirectory()) continue;
				File path;
				if(name.startsWith("WEB-INF/")) {
					int WEB_INF= "WEB-INF".length();
					// Offset 7 is the slash after WEB-INF, so this matches names starting with
					// WEB-INF/classes.
					if ( name.startsWith("/classes", WEB_INF)) {
							path = new File(pathTrans.translate("WEB-INF/classes" + name.substring("WEB-INF/classes".length())));
							// Class files are confined to the translated WEB-INF/classes, whereas
							// lib entries below are checked only against the wider WEB-INF
							// directory.
							if (!isWithin(new File(pathTrans.translate("WEB-INF/classes")), path)) {
								result.println("Skipped : " + name);
								continue;
							}
							path.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(path);
							int len;
							while ((jarIn.available() > 0) && (len = jarIn.read(bs)) >= 0) {
								out.write(bs, 0, len);
							}
							out.close();
							result.println(name + " to " + path);
							continue;
						}
					if ( name.startsWith("/lib", WEB_INF)) {
						path = new File(pathTrans.translate("WEB-INF/lib" + name.substring("WEB-INF/lib".length())));
						if (!isWithin(new File(pathTrans.translate("WEB-INF")), path)) {
							result.println("Skipped : " + name);
							continue;
						}
						path.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(path);
						int len;
						while ((jarIn.available() > 0) && (len = jarIn.read(bs)) >= 0) {
							out.write(bs, 0, len);
						}
						out.close();
						result.println(name + " to " + path);
						continue;
					}
					if ( name.startsWith("portlet.xml", WEB_INF)) {
						continue;
					}
				}
				// Entries outside classes and lib are written into the package directory and
				// checked as in deploy.
				path = new File(pathTrans.translate( DEPLOYABLE_DIR + "/" + packageName + "/" + name));
				if (!isWithin(new File(pathTrans.translate(DEPLOYABLE_DIR + "/" + packageName)), path)) {
					result.println("Skipped : " + name);
					continue;
				}
				path.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(path);
				int len;
				while ((jarIn.available() > 0) && (len = jarIn.read(bs)) >= 0) {
					out.write(bs, 0, len);
				}
				out.close();
				result.println(name + " to " + path);
			}
			jarIn.close();
		}
		result.close();
    }

}
