// Stands in for the unserved ksoap2 library (org.ksoap2.transport.HttpResponseException), written from the app's calls.
package org.ksoap2.transport;

import java.io.IOException;

/**
 * The SOAP endpoint answered with an HTTP status other than 2xx.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
