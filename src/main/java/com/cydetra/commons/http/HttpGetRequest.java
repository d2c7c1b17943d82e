/*
 * Sends GET requests through AbstractHttpRequest, building a bodiless HttpGet for url.
 */
package com.cydetra.commons.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpGetRequest extends AbstractHttpRequest {
	
	public HttpGetRequest(String url){
		this.url = url;
	}

	@Override
	protected HttpRequestBase getHttpRequestBase() {
		return new HttpGet(url);
	}
}
