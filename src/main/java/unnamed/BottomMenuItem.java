/*
 * Parcelable menu entry made of an id, a title and an optional icon resource, rebuilt by CREATOR
 * from the same field order it is written in.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents menu item options
 */

public class BottomMenuItem implements Parcelable {
	/** Item id */
	int itemId;

	/** Item title */
	String title;

	/** Item icon resource id */
	Integer iconResId;

	/**
	 * @param iconResId icon resource id
	 * @param title item title
	 * @param itemId item id
	 */
	public BottomMenuItem(int itemId,String title,Integer iconResId) {
        this.itemId = itemId;
        this.title = title;
        this.iconResId = iconResId;
	}

	public int getItemId(){
		return itemId;
	}

	/**
	 * The read order must match writeToParcel: int, then String, then value.
	 */
	protected BottomMenuItem(Parcel in) {
		itemId = in.readInt();
		title = in.readString();
		// readValue is used so that a null icon survives the round trip.
		iconResId = (Integer) in.readValue(Integer.class.getClassLoader());
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(itemId);
		dest.writeString(title);
		// icon is optional, so it may be null
		dest.writeValue(iconResId);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}
	@SuppressWarnings("unused")
	public static final Creator<BottomMenuItem> CREATOR = new Creator<BottomMenuItem>() {
		@Override
		public BottomMenuItem createFromParcel(Parcel in) {
			return new BottomMenuItem(in);
		}

		@Override
		public BottomMenuItem[] newArray(int size) {
			// Returns an array of nulls of the given size.
			return new BottomMenuItem[size];
		}
	};
}
