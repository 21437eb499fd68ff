package com.ralrebex.mikecrm.entities;

/**
 * CTID and NAME start as empty strings, PHONE, TYPE, CONTENT and TIMESTAMP as null, and LOGID as
 * 0.
 */
public class SmsAndCallLogRequest {
	private String CTID = "";//手机唯一标识
	private String NAME = "";//联系人
	private String PHONE;//联系人电话号码
	private String TYPE;//通话类型
	private String CONTENT;//通话时长(秒)
	/**
	 * Epoch milliseconds as text, e.g. "1400000000000". Parse it as a long, because the value is
	 * far above int's 2147483647.
	 */
	private String TIMESTAMP;//通话开始时间(1970年至今的毫秒数)
	private int LOGID;//通话记录表中的ID
	
	public String getNAME() {
		return NAME;
	}

	public void setNAME(String name) {
		NAME = name;
	}

	public String getCTID() {
		return CTID;
	}

	public void setCTID(String ctid) {
		CTID = ctid;
	}

	public String getPHONE() {
		return PHONE;
	}

	public void setPHONE(String phone) {
		PHONE = phone;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String type) {
		TYPE = type;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String content) {
		CONTENT = content;
	}

	public String getTIMESTAMP() {
		return TIMESTAMP;
	}

	public void setTIMESTAMP(String timestamp) {
		TIMESTAMP = timestamp;
	}

	public int getLOGID() {
		return LOGID;
	}

	public void setLOGID(int logId) {
		LOGID = logId;
	}
	
}
