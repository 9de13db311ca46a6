/*
 * Holds one medicine's name, id, list position and a 1/0 selected flag, and is Parcelable so it
 * can travel in intents and bundles. Reading and writing the parcel both use the order name, id,
 * orderId, selected. orderId can be set but has no getter, so it is seen only through toString and
 * the parcel.
 */
package tcm.jy.tcmandroidapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedicineBean implements Parcelable {
	private String name;
	private int id;
	// 在列表中的位置
	private int orderId;
	// 1 选中, 0 未选中
	private int selected;
	
	public MedicineBean() {
		super();
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them.
	 */
	protected MedicineBean(Parcel in) {
		name = in.readString();
		id = in.readInt();
		orderId = in.readInt();
		selected = in.readInt();
	}

	/**
	 * The platform finds this field by its name when rebuilding instances from a parcel.
	 */
	public static final Creator<MedicineBean> CREATOR = new Creator<MedicineBean>() {
		@Override
		public MedicineBean createFromParcel(Parcel in) {
			return new MedicineBean(in);
		}

		@Override
		public MedicineBean[] newArray(int size) {
			return new MedicineBean[size];
		}
	};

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

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay in step with the Parcel constructor, or the ints land in the wrong
		// fields.
		dest.writeString(name);
		dest.writeInt(id);
		dest.writeInt(orderId);
		dest.writeInt(selected);
	}

	@Override
	public String toString() {
		return "Medicine [id=" + this.id 
				+ ", name=" + this.name 
				+ ", orderId=" + this.orderId 
				+ ", selected=" + this.selected + "]";
	}
	
}
