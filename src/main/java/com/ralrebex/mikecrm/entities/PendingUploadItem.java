package com.ralrebex.mikecrm.entities;

/**
 * Pairs an SMS/call-log request with the service URL and JSON text to send. Nothing here keeps
 * requestJson in step with request.
 */
public class PendingUploadItem {
	private SmsAndCallLogRequest request;
	private String serviceUrl;
	private String requestJson;
	
	public SmsAndCallLogRequest getRequest() {
		return request;
	}
	public void setRequest(SmsAndCallLogRequest request) {
		this.request = request;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public String getRequestJson() {
		return requestJson;
	}
	public void setRequestJson(String requestJson) {
		this.requestJson = requestJson;
	}
	
	
}
