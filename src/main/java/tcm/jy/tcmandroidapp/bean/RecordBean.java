/*
 * Holds one search record — content, date and id, all strings — and is Parcelable, so lists of
 * records can be passed in bundles. The Parcel constructor reads the three strings in the order
 * writeToParcel writes them.
 */
package tcm.jy.tcmandroidapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条搜索记录: 内容, 日期和记录id
 */
public class RecordBean implements Parcelable {
	private String context;
	private String time;
	private String id;
	
	public RecordBean() {
		super();
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them.
	 */
	protected RecordBean(Parcel in) {
		context = in.readString();
		time = in.readString();
		id = in.readString();
	}

	public static final Creator<RecordBean> CREATOR = new Creator<RecordBean>() {
		@Override
		public RecordBean createFromParcel(Parcel in) {
			return new RecordBean(in);
		}

		@Override
		public RecordBean[] newArray(int size) {
			return new RecordBean[size];
		}
	};

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order without changing the constructor would swap fields on the receiving
		// side; for example, the date would come back as the content.
		dest.writeString(context);
		dest.writeString(time);
		dest.writeString(id);
	}
	
}
