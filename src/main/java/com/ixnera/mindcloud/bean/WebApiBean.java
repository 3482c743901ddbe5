/*
 * Five public String fields for an API URL, a host, two ports and a credentials value, with no
 * methods.
 */
package com.ixnera.mindcloud.bean;

public class WebApiBean {
	public String API_URL;
	public String HOST;
	public String HTTP_REQUEST_PORT;
	public String HTTP_REQUEST_USER_PORT;
	public String HTTP_USERNAME_PASSWORD;
}
