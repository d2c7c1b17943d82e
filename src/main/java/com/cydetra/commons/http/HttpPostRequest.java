/*
 * Sends POST requests through AbstractHttpRequest, attaching the supplied entity or a JSON string
 * body to each HttpPost built.
 */
package com.cydetra.commons.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpPostRequest extends AbstractHttpRequest {

	protected HttpEntity httpEntity;

	public HttpPostRequest(String url, HttpEntity httpEntity){
		this.url = url;
		this.httpEntity = httpEntity;
	}

	public HttpPostRequest(String url, String text){
		// Wraps the text as a JSON-typed StringEntity.
		this(url, new StringEntity(text, ContentType.APPLICATION_JSON));
	}

	@Override
	protected HttpRequestBase getHttpRequestBase() {
		HttpPost httpPost = new HttpPost(url);
		// A new HttpPost is built on every execution, but it reuses the same entity object.
		httpPost.setEntity(httpEntity);
		return httpPost;
	}
}
