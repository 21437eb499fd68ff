package com.ralrebex.mikecrm.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable copy of one feedback entry. Fields are written and read in one fixed order, so
 * writeToParcel and createFromParcel must always change together.
 */
public class FeedbackNews implements Parcelable {
	String id;
	String contactId;
	Object contactInfo;
	String info;
	boolean isMark;
	boolean isPending;
	boolean isRead;
	String no;
	String noteNum;
	String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public Object getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(Object contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public boolean isPending() {
		return isPending;
	}

	public void setPending(boolean isPending) {
		this.isPending = isPending;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getNoteNum() {
		return noteNum;
	}

	public void setNoteNum(String noteNum) {
		this.noteNum = noteNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.contactId);
		// contactInfo goes through writeValue, so it must hold a type Parcel can write; any other
		// type makes writeValue throw at runtime.
		dest.writeValue(this.contactInfo);
		dest.writeString(this.info);
		// The primitive booleans are boxed by writeValue and read back as Boolean, so the unboxing
		// casts below never see null.
		dest.writeValue(this.isMark);
		dest.writeValue(this.isPending);
		dest.writeValue(this.isRead);
		dest.writeString(this.no);
		dest.writeString(this.noteNum);
		dest.writeString(this.time);
	}

	public static final Parcelable.Creator<FeedbackNews> CREATOR = new Parcelable.Creator<FeedbackNews>() {
		public FeedbackNews createFromParcel(Parcel source) {
			FeedbackNews feedbackNews = new FeedbackNews();
			feedbackNews.id = source.readString();
			feedbackNews.contactId = source.readString();
			feedbackNews.contactInfo = source.readValue(Object.class
					.getClassLoader());
			feedbackNews.info = source.readString();
			feedbackNews.isMark = (Boolean) source.readValue(Boolean.class
					.getClassLoader());
			feedbackNews.isPending = (Boolean) source.readValue(Boolean.class
					.getClassLoader());
			feedbackNews.isRead = (Boolean) source.readValue(Boolean.class
					.getClassLoader());
			feedbackNews.no = source.readString();
			feedbackNews.noteNum = source.readString();
			feedbackNews.time = source.readString();
			return feedbackNews;
		}

		public FeedbackNews[] newArray(int size) {
			return new FeedbackNews[size];
		}
	};
}
