/*
 * Carries one feedback entry — its text, three rating strings and a date string — and is
 * Parcelable, so it can be passed between activities. The Parcel constructor and writeToParcel
 * handle the five strings in one fixed order, and CREATOR is what the platform uses to rebuild
 * instances, including whole lists read with getParcelableArrayList.
 */
package tcm.jy.tcmandroidapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条用户反馈: 内容, 三项评价和日期
 */
public class FeedbackBean implements Parcelable {
	private String context;
	// 识别准确性
	private String accuracy;
	// 识别速度
	private String speed;
	// 操作方便性
	private String friend;
	private String time;
	
	public FeedbackBean() {
		super();
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them.
	 */
	protected FeedbackBean(Parcel in) {
		context = in.readString();
		accuracy = in.readString();
		speed = in.readString();
		friend = in.readString();
		time = in.readString();
	}

	/**
	 * Parcelable requires a public static field with exactly this name; the platform looks it up
	 * by reflection when unparcelling.
	 */
	public static final Creator<FeedbackBean> CREATOR = new Creator<FeedbackBean>() {
		@Override
		public FeedbackBean createFromParcel(Parcel in) {
			return new FeedbackBean(in);
		}

		@Override
		public FeedbackBean[] newArray(int size) {
			return new FeedbackBean[size];
		}
	};

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field by field; a new field has to go at
		// the same position in both.
		dest.writeString(context);
		dest.writeString(accuracy);
		dest.writeString(speed);
		dest.writeString(friend);
		dest.writeString(time);
	}
	
}
