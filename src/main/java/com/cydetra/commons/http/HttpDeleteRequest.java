/*
 * Sends DELETE requests through AbstractHttpRequest with an optional body. Without an entity it
 * builds a plain HttpDelete; with one it builds HttpDeleteWithBody, which can carry the entity.
 */
package com.cydetra.commons.http;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class HttpDeleteRequest extends AbstractHttpRequest {

	protected HttpEntity httpEntity;
	
	public HttpDeleteRequest(String url){
		this.url = url;
	}
	
	public HttpDeleteRequest(String url, HttpEntity httpEntity){
		this.url = url;
		this.httpEntity = httpEntity;
	}
	
	public HttpDeleteRequest(String url, String text){
		// The text is sent as a JSON body.
		this(url, new StringEntity(text, ContentType.APPLICATION_JSON));
	}
	
	@Override
	protected HttpRequestBase getHttpRequestBase() {
		
		// A null entity means a bodiless DELETE.
		if(httpEntity == null) {
			return new HttpDelete(url);
		}
		
		HttpDeleteWithBody delete = new HttpDeleteWithBody(url);
		delete.setEntity(httpEntity);
		
		return delete;
	}
}
