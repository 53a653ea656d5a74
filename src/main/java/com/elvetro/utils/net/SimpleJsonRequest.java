/*
 * A POST request whose body is the text of a JSON object, sent as application/json to the URL
 * given at construction.
 */
package com.elvetro.utils.net;

import java.io.IOException;

import org.json.JSONObject;

public class SimpleJsonRequest extends AbstractPostRequest {
	
	private String url;
	private JSONObject params;
	
	public SimpleJsonRequest(String url, JSONObject params) {
		super();
		this.url = url;
		this.params = params;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void writeData() throws IOException {
		// With null params, nothing is written.
		if(params != null)
			write(params.toString());
	}

	@Override
	protected String getContentType() {
		return "application/json";
	}

}
