/*
 * Sends one HTTP POST and returns the whole response body decoded as UTF-8. Subclasses supply the
 * URL, the content type and the body. writeData writes the body through write, which only works
 * while sendRequest holds the connection's output stream.
 */
package com.elvetro.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A POST to getUrl() whose body writeData() writes; sendRequest returns the response's body.
 */
public abstract class AbstractPostRequest {

	/**
	 * Set only inside sendRequest; calling write before that uses a null stream.
	 */
	private OutputStream _out;

	public abstract String getUrl();

	public abstract void writeData() throws IOException;

	protected abstract String getContentType();

	protected void write(String data) throws IOException {
		_out.write(data.getBytes("UTF-8"));
	}

	public String sendRequest() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", getContentType());
			_out = conn.getOutputStream();
			writeData();
			// The body must be closed before getInputStream, which sends the request and waits for
			// the response.
			_out.close();

			// A response code of 400 or more makes getInputStream throw an IOException; it reaches
			// the caller after the finally block disconnects.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) >= 0) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
