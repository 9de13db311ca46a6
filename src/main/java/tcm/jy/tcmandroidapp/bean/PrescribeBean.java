/*
 * Holds a named, numbered record with an array of MedicineBean items and a double score, and
 * flattens it into an Android Parcel. writeToParcel and the Parcel constructor handle the same
 * four fields in the same order, and CREATOR routes unparcelling to that constructor.
 */
package tcm.jy.tcmandroidapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class PrescribeBean implements Parcelable {
	private String name;
	private int id;
	private MedicineBean[] medicineBeanList = null;
	private double dsimilarity;
	
	public PrescribeBean() {
		super();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A change to one must be
	 * mirrored in the other, or later values are read from the wrong offsets.
	 */
	protected PrescribeBean(Parcel in) {
		name = in.readString();
		id = in.readInt();
		// readParcelableArray returns a Parcelable[], so Arrays.copyOf retypes it to
		// MedicineBean[]. A null array that was written stays null.
		Parcelable[] parcelables = in.readParcelableArray(this.getClass().getClassLoader());
		if (parcelables != null) {
			medicineBeanList = Arrays.copyOf(parcelables, parcelables.length, MedicineBean[].class);
		}
		dsimilarity = in.readDouble();
	}

	public static final Creator<PrescribeBean> CREATOR = new Creator<PrescribeBean>() {
		@Override
		public PrescribeBean createFromParcel(Parcel in) {
			return new PrescribeBean(in);
		}

		@Override
		public PrescribeBean[] newArray(int size) {
			return new PrescribeBean[size];
		}
	};

	public double getDsimilarity() {
		return dsimilarity;
	}

	public void setDsimilarity(double dsimilarity) {
		this.dsimilarity = dsimilarity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MedicineBean[] getMedicineBeanList() {
		return medicineBeanList;
	}

	public void setMedicineBeanList(MedicineBean[] medicineBeanList) {
		this.medicineBeanList = medicineBeanList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(id);
		dest.writeParcelableArray(medicineBeanList, flags);
		dest.writeDouble(dsimilarity);
	}

	@Override
	public String toString() {
		String str = "Prescribe [id=" + this.id 
				+ ", name=" + this.name 
				+ ", dsimilarity=" + this.dsimilarity;
		if (medicineBeanList != null) {
			for (int i = 0; i < medicineBeanList.length; i++) {
				str += medicineBeanList[i].toString();
			}
		}
		return str;
	}
	
}
