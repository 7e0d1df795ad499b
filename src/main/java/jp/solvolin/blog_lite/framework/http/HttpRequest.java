/*
 * Holds one request's method, parameter list, optional header map and optional callback, and joins
 * the parameters into a query-style string once, at construction. Each constructor delegates to
 * initialize, passing null for the header or callback it does not take.
 */
package jp.solvolin.blog_lite.framework.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTPリクエストを担うリクエストクラス
 */
public class HttpRequest {
	private String method = null;
	private ArrayList<NameValuePair> parameters = null;
	private String parametersJoined = null;
	private Map<String, String> header = null;
	private Callback callback = null;
	private boolean is_output = false;

	public HttpRequest(String method, ArrayList<NameValuePair> parameters) {
		initialize(method, parameters, null, null);
	}

	public HttpRequest(String method, ArrayList<NameValuePair> parameters, HashMap<String, String> header, Callback callback) {
		initialize(method, parameters, header, callback);
	}

	public HttpRequest(String method, ArrayList<NameValuePair> parameters, Callback callback) {
		initialize(method, parameters, null, callback);
	}

	/**
	 * parameters must not be null. Names and values are joined as given, without URL encoding,
	 * with "&" between pairs.
	 */
	private void initialize(String method, ArrayList<NameValuePair> parameters, HashMap<String, String> header, Callback callback) {
		this.method = method;
		this.parameters = parameters;
		this.header = header;
		this.callback = callback;

		StringBuffer buf = new StringBuffer();
		for( NameValuePair param : parameters ) {
			buf.append("&").append(param.getName())
			.append("=").append(param.getValue());
		}
		// Example: [(a,1), (b,2)] gives "a=1&b=2"; an empty list gives "", since delete on an
		// empty buffer does nothing.
		buf.delete(0, 1);
		parametersJoined = buf.toString();
	}


	public String getMethod() {
		return method;
	}
	public ArrayList<NameValuePair> getParameters() {
		return parameters;
	}
	public String getParametersJoined() {
		return parametersJoined;
	}
	public Map<String, String> getHeader() {
		return header;
	}
	/**
	 * Only for requests built with the four-argument constructor; the others leave header null, so
	 * this throws NullPointerException.
	 */
	public String getHeaderProperty(String key) {
		return header.get(key);
	}

	public Callback getCallback() {
		return callback;
	}
	public boolean isIs_output() {
		return is_output;
	}
}
