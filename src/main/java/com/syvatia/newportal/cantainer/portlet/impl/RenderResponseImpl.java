/*
 * Buffers a portlet's rendered markup in memory so the container can read it back as a string,
 * while passing locale, encoding, commit and buffer-size queries to the wrapped HTTP response.
 * Characters written through getWriter go through a UTF-8 encoder into a ServletOutputStream
 * adapter and end up in a ByteArrayOutputStream. When the window's extended state equals
 * EWindowState.PNULL, the content type is also set on the real response and getPortletOutputStream
 * hands out the real servlet stream. Instances are reusable: fillRenderResponse binds a window,
 * request and response and creates fresh buffers, and emptyRenderResponse drops them.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.EWindowState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class RenderResponseImpl extends PortletResponseImpl implements RenderResponse {
	private static Category log = Category.getInstance(RenderResponseImpl.class);

	private PrintWriter tmpWriter;

	/**
	 * Holds every byte the portlet writes through tmpWriter; getPortletContent and the reset
	 * methods act on it directly.
	 */
	private ByteArrayOutputStream output;

	private ByteArrayServletOutputStream servletOutput;

	private List portletURLs = new ArrayList();

	/**
	 * Binds to the window at once and creates the buffers, so the writer methods work straight
	 * away.
	 */
	public RenderResponseImpl(PortletWindow portletWindow, HttpServletRequest request,
			HttpServletResponse response) {
		super(portletWindow, request, response);
		initOutput();
	}

	private void initOutput() {
		output = new ByteArrayOutputStream();
		servletOutput = new ByteArrayServletOutputStream(output);
		try {
			// UTF-8 is a standard Java charset, so the catch branch is not reached in practice; if
			// it were, tmpWriter would stay null.
			tmpWriter = new PrintWriter(new OutputStreamWriter(servletOutput, "utf-8"));
		}
		catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void destroyOutput() {
		output = null;
		servletOutput = null;
		tmpWriter = null;
	}

	/**
	 * Creates the buffers only when fillRenderResponse is later called, and every writer, flush
	 * and reset method needs them.
	 */
	public RenderResponseImpl(HttpServletResponse response) {
		super(response);
	}

	public void fillRenderResponse(PortletWindow portletWindow, HttpServletRequest request,
			HttpServletResponse response) {
		super.fillPortletResponse(portletWindow, request, response);
		initOutput();
	}

	/**
	 * After this call the buffers are null, so the output methods must not run until
	 * fillRenderResponse binds the object again.
	 */
	public void emptyRenderResponse() {
		super.emptyPortletResponse();
		destroyOutput();

	}

	/**
	 * Builds the URL from the window's current mode, state, page link and extended state, so the
	 * link keeps the portlet in its present view.
	 */
	public PortletURL createRenderURL() {
		return PortletURLImpl.createRenderURL(_portletWindow.getPortletId(),
				_portletWindow.getPortletName(), _portletWindow.getPortletMode(), _portletWindow
						.getWindowState(), _portletWindow.getThisPageLink(), _portletWindow
						.getExtWindowState());
	}

	public PortletURL createActionURL() {

		return PortletURLImpl.createActionURL(_portletWindow.getPortletId(),
				_portletWindow.getPortletName(), _portletWindow.getPortletMode(), _portletWindow
						.getWindowState(), _portletWindow.getThisPageLink(), _portletWindow
						.getExtWindowState());
	}

	public String getContentType() {
		return _portletWindow.getContentType();
	}

	/**
	 * The portlet id doubles as the namespace, so markup names made from it are unique per portlet
	 * on the page.
	 */
	public String getNamespace() {
		return _portletWindow.getPortletId();
	}

	public void setTitle(String title) {
	}

	/**
	 * In PNULL state the portlet owns the whole HTTP response, so the type goes to the client as
	 * well; the window keeps it in every state for getContentType.
	 */
	public void setContentType(String contentType) {
		WindowState estate = _portletWindow.getExtWindowState();
		if (EWindowState.PNULL.equals(estate)) {
			_response.setContentType(contentType);
		}
		this._portletWindow.setContentType(contentType);
	}

	public String getCharacterEncoding() {
		return _response.getCharacterEncoding();
	}

	public PrintWriter getWriter() throws IOException {
		WindowState estate = _portletWindow.getExtWindowState();
		if (EWindowState.PNULL.equals(estate)) {
		}
		// Flushing here pushes characters written earlier into the byte buffer before the caller
		// writes more.
		tmpWriter.flush();
		servletOutput.flush();
		return tmpWriter;
	}

	public Locale getLocale() {
		return _response.getLocale();
	}

	public void setBufferSize(int size) {
	}

	public int getBufferSize() {
		return _response.getBufferSize();
	}

	public void flushBuffer() throws IOException {
		_response.flushBuffer();
		// Flushing the local chain only moves pending characters into the byte buffer; nothing
		// from it reaches the client.
		tmpWriter.flush();
		servletOutput.flush();
	}

	public void resetBuffer() {
		_response.resetBuffer();
		// Pending characters are flushed first so they are discarded by the reset rather than
		// appended after it.
		tmpWriter.flush();
		output.reset();
	}

	public boolean isCommitted() {
		return _response.isCommitted();
	}

	public void reset() {
		tmpWriter.flush();
		output.reset();
	}

	public OutputStream getPortletOutputStream() throws IOException {
		WindowState estate = _portletWindow.getExtWindowState();
		if (EWindowState.PNULL.equals(estate)) {
			return _response.getOutputStream();
		}
		// Outside PNULL, bytes written here go straight into the same buffer as the writer,
		// bypassing the UTF-8 encoder.
		return output;
	}

	/**
	 * Flushes the writer, adapter and buffer in that order so no pending characters are lost, then
	 * decodes the bytes; a null charset decodes with the platform default, not the UTF-8 the
	 * writer used.
	 */
	public String getPortletContent(String charset) throws IOException {
		tmpWriter.flush();
		servletOutput.flush();
		output.flush();
		if (charset == null) {
			return output.toString();
		}
		else {
			return output.toString(charset);
		}
	}

	/**
	 * Adapts the byte buffer to the ServletOutputStream type; only the single-byte write is
	 * overridden, so array writes fall back to byte-by-byte calls.
	 */
	private static class ByteArrayServletOutputStream extends ServletOutputStream {

		ByteArrayOutputStream baos;

		public ByteArrayServletOutputStream(ByteArrayOutputStream baos) {
			this.baos = baos;
		}

		public void write(int i) throws IOException {
			baos.write(i);
		}
	}
}
