package com.syvatia.newportal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps the body in memory instead of sending it. Headers and status still go to the wrapped
 * response; the body is taken back with toByteArray.
 */
public class WrapperResponse extends HttpServletResponseWrapper {
    private ByteArrayOutputStream output;
    private ServletOutputStream stream;
    private PrintWriter writer;

    public WrapperResponse(HttpServletResponse response) {
        super(response);
    }

    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }
        if (stream == null) {
            output = new ByteArrayOutputStream();
            stream = new ServletOutputStream() {
                public void write(int b) {
                    output.write(b);
                }

                public void write(byte[] b, int off, int len) {
                    output.write(b, off, len);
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
            output = new ByteArrayOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(output, getCharacterEncoding()));
        }
        return writer;
    }

    /**
     * The length is set by whoever sends the buffered body, not by the code writing it.
     */
    public void setContentLength(int len) {
    }

    /**
     * Only flushes the writer into the buffer; the wrapped response is not committed.
     */
    public void flushBuffer() throws IOException {
        if (writer != null) {
            writer.flush();
        }
    }

    /**
     * Returns null when neither getOutputStream nor getWriter was called.
     */
    public byte[] toByteArray() {
        if (writer != null) {
            writer.flush();
        }
        if (output == null) {
            return null;
        }
        return output.toByteArray();
    }
}
