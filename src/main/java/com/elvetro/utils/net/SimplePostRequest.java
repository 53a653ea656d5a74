/*
 * Form-encoded POST body: each map entry becomes key=value, with both sides URL-encoded as UTF-8.
 * The pairs are joined by & in the map's iteration order.
 */
package com.elvetro.utils.net;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public class SimplePostRequest extends AbstractPostRequest {

	private String url;
	private Map<String, String> params;

	public SimplePostRequest(String url, Map<String, String> params) {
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
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The & goes before every pair but the first, so {a: 1, b: "x y"} gives a=1&b=x+y,
			// because URLEncoder writes a space as +.
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		write(body.toString());
	}

	@Override
	protected String getContentType() {
		return "application/x-www-form-urlencoded";
	}

}
