/*
 * Picks whether YbWoRestClient puts the parameters in the URL query or in the request body.
 */
package com.dormezo.reader.woread;

/**
 * HTTP method of a YbWoRestClient request.
 */
public enum RequestMethod {
	GET, POST
}
