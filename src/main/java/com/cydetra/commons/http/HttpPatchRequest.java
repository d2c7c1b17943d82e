/*
 * Sends PATCH requests through AbstractHttpRequest, attaching the supplied entity or a JSON string
 * body to each HttpPatch built.
 */
package com.cydetra.commons.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpPatchRequest extends AbstractHttpRequest {

	protected HttpEntity httpEntity;

	public HttpPatchRequest(String url, HttpEntity httpEntity){
		this.url = url;
		this.httpEntity = httpEntity;
	}

	public HttpPatchRequest(String url, String text){
		// Wraps the text as a JSON-typed StringEntity.
		this(url, new StringEntity(text, ContentType.APPLICATION_JSON));
	}

	@Override
	protected HttpRequestBase getHttpRequestBase() {
		HttpPatch httpPatch = new HttpPatch(url);
		// A new HttpPatch is built on every execution, but it reuses the same entity object.
		httpPatch.setEntity(httpEntity);
		return httpPatch;
	}

}
