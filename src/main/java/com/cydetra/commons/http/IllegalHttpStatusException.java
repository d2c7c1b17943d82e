/*
 * Checked exception for a response status outside the accepted range; the request classes attach
 * the reason phrase and error body after construction.
 */
package com.cydetra.commons.http;

public class IllegalHttpStatusException extends Exception {

	private static final long serialVersionUID = 4172446865965328578L;
	
	private int statusCode;
	private String reasonPhrase;
	/**
	 * Stays null when the failed response carried no body.
	 */
	private String responseMessage;

	public IllegalHttpStatusException(int statusCode) {
        // For example, status 404 gives the message "Unexpected response status: 404".
        this("Unexpected response status: " + statusCode, statusCode);
    }

	public IllegalHttpStatusException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
