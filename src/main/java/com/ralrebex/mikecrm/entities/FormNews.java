package com.ralrebex.mikecrm.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable summary of one form. All eleven fields are strings written in declaration order; a
 * new field must take the same position in both writeToParcel and createFromParcel.
 */
public class FormNews implements Parcelable {
	String id;
	String attachmentNum;
	/**
	 * The counts are held as strings, so they must be parsed before any arithmetic and may be null
	 * on a fresh instance.
	 */
	String fbNum;//接收到的未读的反馈总数
	String fbTotal;
	/**
	 * isTop is text, not a boolean, so callers compare its value rather than test it directly.
	 */
	String isTop;//被置顶的
	String name;
	String numRead;//查看过的次数
	String token;
	String visitCount;//复制访问链接次数
	String appTrack;//按应用统计次数
	String formTitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttachmentNum() {
		return attachmentNum;
	}

	public void setAttachmentNum(String attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public String getFbNum() {
		return fbNum;
	}

	public void setFbNum(String fbNum) {
		this.fbNum = fbNum;
	}

	public String getFbTotal() {
		return fbTotal;
	}

	public void setFbTotal(String fbTotal) {
		this.fbTotal = fbTotal;
	}

	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumRead() {
		return numRead;
	}

	public void setNumRead(String numRead) {
		this.numRead = numRead;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

	public String getAppTrack() {
		return appTrack;
	}

	public void setAppTrack(String appTrack) {
		this.appTrack = appTrack;
	}

	public String getFormTitle() {
		return formTitle;
	}

	public void setFormTitle(String formTitle) {
		this.formTitle = formTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it as null, so unset fields survive the
		// round trip.
		dest.writeString(this.id);
		dest.writeString(this.attachmentNum);
		dest.writeString(this.fbNum);
		dest.writeString(this.fbTotal);
		dest.writeString(this.isTop);
		dest.writeString(this.name);
		dest.writeString(this.numRead);
		dest.writeString(this.token);
		dest.writeString(this.visitCount);
		dest.writeString(this.appTrack);
		dest.writeString(this.formTitle);
	}

	public static final Parcelable.Creator<FormNews> CREATOR = new Parcelable.Creator<FormNews>() {
		public FormNews createFromParcel(Parcel source) {
			FormNews formNews = new FormNews();
			formNews.id = source.readString();
			formNews.attachmentNum = source.readString();
			formNews.fbNum = source.readString();
			formNews.fbTotal = source.readString();
			formNews.isTop = source.readString();
			formNews.name = source.readString();
			formNews.numRead = source.readString();
			formNews.token = source.readString();
			formNews.visitCount = source.readString();
			formNews.appTrack = source.readString();
			formNews.formTitle = source.readString();
			return formNews;
		}

		public FormNews[] newArray(int size) {
			return new FormNews[size];
		}
	};
}
