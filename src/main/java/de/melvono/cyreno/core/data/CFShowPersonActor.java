package de.melvono.cyreno.core.data;

import android.os.Parcel;

/**
 * Cast entry: a person with the role played. The role is written after the fields of
 * CFShowPerson and read back in the same order.
 */
public class CFShowPersonActor extends CFShowPerson {

	private String role = "";

	public CFShowPersonActor() {
	}

	protected CFShowPersonActor(Parcel in) {
		super(in);
		role = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(role);
	}

	public static final Creator<CFShowPersonActor> CREATOR = new Creator<CFShowPersonActor>() {
		@Override
		public CFShowPersonActor createFromParcel(Parcel in) {
			return new CFShowPersonActor(in);
		}

		@Override
		public CFShowPersonActor[] newArray(int size) {
			return new CFShowPersonActor[size];
		}
	};

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
