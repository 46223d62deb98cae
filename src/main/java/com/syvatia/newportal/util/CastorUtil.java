/*
 * Static helpers that turn objects into XML and back with Castor, each driven by a mapping loaded
 * from its first argument. The plain variants pass that argument to Mapping.loadMapping as a
 * location, while the variants ending in 2 treat it as the mapping XML text itself. Readers wrap
 * the mapping in an Unmarshaller and read from a file or a string. Writers connect a Marshaller to
 * an XMLSerializer indented by four spaces, then write to a file or return the text.
 */
package com.syvatia.newportal.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

/**
 * <p>Title: Portal </p>
 * <p>Description: 封装Castor的调用 </p>
 */

public class CastorUtil {
    private static Category log = Category.getInstance(CastorUtil.class.getName());

    /**
     * Private and filled nowhere in this class, so the lookups in the read and mapped string-write
     * methods find nothing and fall through to loading the mapping anew on every call.
     */
    private static Map umap = new HashMap();
    private static Map mmap = new HashMap();

    public static Object getObjectFromXML(String mapstring, String xmlfile) throws Exception {

        FileInputStream fis = null;
        try {
            Mapping mapping = null;

            // When no Unmarshaller is found for this location, a new Mapping is loaded from it and
            // wrapped in a fresh Unmarshaller.
            Unmarshaller unmar = (Unmarshaller) umap.get(mapstring);
            if (unmar == null) {
                mapping = new Mapping();
                mapping.loadMapping(mapstring);
                unmar = new Unmarshaller(mapping);
            }

            fis = new FileInputStream(xmlfile);

            // Decodes the file as UTF-8 explicitly, matching the UTF-8 that saveObjectToXML
            // writes, instead of using the platform default charset.
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            return unmar.unmarshal(isr);
        } finally {
            // If loading the mapping or opening the file failed, fis is still null and close
            // throws; that exception is swallowed here so the original one reaches the caller.
            try {
                fis.close();
                fis = null;
            } catch (Exception ex1) {
            }
        }
    }

    public static Object getObjectFromXMLString(String mapstring, String xmlstring) throws Exception {

        Unmarshaller unmar = (Unmarshaller) umap.get(mapstring);
        if (unmar == null) {
            Mapping mapping = new Mapping();
            mapping.loadMapping(mapstring);
            unmar = new Unmarshaller(mapping);
        }

        StringReader sr = new StringReader(xmlstring);
        return unmar.unmarshal(sr);
    }

    /**
     * Unlike the other methods, failures here are printed and logged but not thrown, so a caller
     * cannot tell whether the file was written.
     */
    public static void saveObjectToXML(String mapstring, String xmlfile, Object obj) {

        FileOutputStream fos = null;

        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        format.setIndent(4);

        Mapping mapping = new Mapping();

        try {
            mapping.loadMapping(mapstring);
            fos = new FileOutputStream(xmlfile);
            // Writes UTF-8 whatever the platform default is; the chosen encoding is logged at
            // debug level.
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            log.debug("obj to xml encoding:" + osw.getEncoding());
            XMLSerializer serializer = new XMLSerializer(osw, format);
            // The Marshaller emits SAX events into the serializer's document handler, so the
            // XMLSerializer applies the four-space indenting while writing to osw.
            Marshaller marshaller = new Marshaller(serializer.asDocumentHandler());
            marshaller.setMapping(mapping);
            marshaller.marshal(obj);

            fos.close();
        } catch (Throwable t) {
            t.printStackTrace();
            log.error(t.getMessage(), t);
        }finally{
            // If the stream was never opened, fos is null and the resulting exception is printed
            // here rather than thrown.
            try{
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same marshalling as saveObjectToXML, but into a StringWriter whose text is returned; errors
     * propagate to the caller.
     */
    public static String saveObjectToXMLString(String mapstring, Object obj)
        throws Exception {
        StringWriter sw = null;

        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        format.setIndent(4);
        String str = null;

        try {
            Mapping mapping = (Mapping) mmap.get(mapstring);
            if (mapping == null) {
                mapping = new Mapping();
                mapping.loadMapping(mapstring);
            }

            sw = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(sw, format);
            Marshaller marshaller = new Marshaller(serializer.asDocumentHandler());
            marshaller.setMapping(mapping);
            marshaller.marshal(obj);
            str = sw.toString();
        } finally {
            try {
                sw.close();
                sw = null;
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Marshals without any mapping, so Castor derives the XML from the object's class, and it
     * names the top element root.
     */
    public static String saveObjectToXMLString(Object obj) throws Exception {
        StringWriter sw = null;
        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        format.setIndent(4);
        String str = null;
        try {
            sw = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(sw, format);
            Marshaller marshaller = new Marshaller(serializer.asDocumentHandler());
            marshaller.setRootElement("root");
            marshaller.marshal(obj);
            str = sw.toString();
        } finally {
            try {
                sw.close();
                sw = null;
            } catch (Exception ex1) {
            }
        }
        return str;
    }

    public static Object getObjectFromXML2(String mapstring, String xmlfile) throws Exception {
        Mapping mapping = new Mapping();
        // Loads the mapping from the string's own XML text, converted to bytes with the platform
        // default charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(mapstring.getBytes());
        InputSource mapsource = new InputSource(bais);
        mapping.loadMapping(mapsource);

        Unmarshaller unmar = new Unmarshaller(mapping);
        // FileReader decodes with the platform default charset, unlike the UTF-8 reader in
        // getObjectFromXML.
        FileReader fr = new FileReader(xmlfile);
        try {
            return unmar.unmarshal(fr);
        } finally {
            try {
                fr.close();
            } catch (Exception ex1) {
            }
        }
    }

    public static void saveObjectToXML2(String mapstring, String xmlfile, Object obj) throws Exception {

        FileWriter fw = null;

        OutputFormat format = new OutputFormat();
        format.setIndenting(true);
        format.setIndent(4);

        Mapping mapping = new Mapping();

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(mapstring.getBytes());
            InputSource mapsource = new InputSource(bais);

            mapping.loadMapping(mapsource);
            // FileWriter also uses the platform default charset; closing fw in the finally block
            // flushes the serialized XML to the file.
            fw = new FileWriter(xmlfile);
            XMLSerializer serializer = new XMLSerializer(fw, format);

            Marshaller marshaller = new Marshaller(serializer.asDocumentHandler());
            marshaller.setMapping(mapping);

            marshaller.marshal(obj);
        } finally {
            try {
                fw.close();
                fw = null;
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }
}
