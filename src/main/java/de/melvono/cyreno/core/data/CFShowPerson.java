/*
 * Pairs a person's name with a CFShowPersonTypes value and carries both through an Android Parcel
 * as two strings, with the type written by its enum constant name.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.enums.CFShowPersonTypes;

public class CFShowPerson implements Parcelable {

    private String name = "";
    private CFShowPersonTypes person_type = null;


    /**
     * Reads the name, then the type name. An empty or unknown type name makes valueOf throw, so
     * the type falls back to Unknown. A person written with a null type therefore comes back as
     * Unknown, not null.
     */
    protected CFShowPerson(Parcel in) {
        this();
        name = in.readString();
        try {
            person_type = CFShowPersonTypes.valueOf(in.readString());
        } catch (Exception e) {
            person_type = CFShowPersonTypes.Unknown;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(person_type == null ? "" : person_type.name());
    }

    public static final Creator<CFShowPerson> CREATOR = new Creator<CFShowPerson>() {
        @Override
        public CFShowPerson createFromParcel(Parcel in) {
            return new CFShowPerson(in);
        }

        @Override
        public CFShowPerson[] newArray(int size) {
            return new CFShowPerson[size];
        }
    };

    public CFShowPerson() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CFShowPersonTypes getPerson_type() {
        return person_type;
    }

    public void setPerson_type(CFShowPersonTypes person_type) {
        this.person_type = person_type;
    }
}
