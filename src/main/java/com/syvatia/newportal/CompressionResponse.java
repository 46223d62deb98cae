package com.syvatia.newportal;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Sends the body gzip compressed. The Content-Encoding header is set when the body is first
 * asked for; finishResponse must be called at the end to write the gzip trailer.
 */
public class CompressionResponse extends HttpServletResponseWrapper {
    private GZIPOutputStream gzip;
    private ServletOutputStream stream;
    private PrintWriter writer;

    public CompressionResponse(HttpServletResponse response) {
        super(response);
    }

    private GZIPOutputStream getGZipStream() throws IOException {
        if (gzip == null) {
            setHeader("Content-Encoding", "gzip");
            gzip = new GZIPOutputStream(getResponse().getOutputStream());
        }
        return gzip;
    }

    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        if (stream == null) {
            final GZIPOutputStream out = getGZipStream();
            stream = new ServletOutputStream() {
                public void write(int b) throws IOException {
                    out.write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                public void flush() throws IOException {
                    out.flush();
                }
            };
        }
        return stream;
    }

    /**
     * Characters are encoded with the response's character encoding as it is at the first call.
     */
    public PrintWriter getWriter() throws IOException {
        if (stream != null) {
            throw new IllegalStateException("getOutputStream() has already been called");
        }
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(getGZipStream(), getCharacterEncoding()));
        }
        return writer;
    }

    /**
     * Ignored: the length given is that of the uncompressed body.
     */
    public void setContentLength(int len) {
    }

    public void flushBuffer() throws IOException {
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.flush();
        }
        super.flushBuffer();
    }

    /**
     * Writes out what the writer still holds and the gzip trailer. Nothing is sent when no body
     * was written.
     */
    public void finishResponse() throws IOException {
        if (writer != null) {
            writer.flush();
        }
        if (gzip != null) {
            gzip.finish();
            gzip.flush();
        }
    }
}
