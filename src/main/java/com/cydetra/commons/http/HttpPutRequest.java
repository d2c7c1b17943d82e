/*
 * Sends PUT requests through AbstractHttpRequest, attaching the supplied entity or a JSON string
 * body to each HttpPut built.
 */
package com.cydetra.commons.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpPutRequest extends AbstractHttpRequest {

	protected HttpEntity httpEntity;

	public HttpPutRequest(String url, HttpEntity httpEntity){
		this.url = url;
		this.httpEntity = httpEntity;
	}

	public HttpPutRequest(String url, String text){
		// Wraps the text as a JSON-typed StringEntity.
		this(url, new StringEntity(text, ContentType.APPLICATION_JSON));
	}

	@Override
	protected HttpRequestBase getHttpRequestBase() {
		HttpPut httpPut = new HttpPut(url);
		// A new HttpPut is built on every execution, but it reuses the same entity object.
		httpPut.setEntity(httpEntity);
		return httpPut;
	}

}
