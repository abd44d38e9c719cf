/*
 * Holds one paid-content entry of a show as plain fields that a JSON mapper fills through the
 * setters, and carries it between Android components as a Parcelable. The Parcel constructor reads
 * the five strings and then the link list in exactly the order writeToParcel writes them, so a new
 * field must go at the same position in both. CREATOR is what the framework uses to rebuild
 * instances.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Paid content of a show: a paid text, a classified or a product placement (santaclass), with its
 * links. Product placements are grouped by section.
 */
public class CFPaidContent extends CFDataEntity implements Parcelable {

	/**
	 * The santaclass values; compared through toString(), so the names are the JSON values.
	 */
	public static enum PaidContentTypes {
		paid_content, classifieds, product_placement
	}

	/**
	 * Rebuilds entries through the Parcel constructor; newArray only allocates, leaving every slot
	 * null.
	 */
	public static final Creator<CFPaidContent> CREATOR = new Creator<CFPaidContent>() {
		@Override
		public CFPaidContent createFromParcel(Parcel in) {
			return new CFPaidContent(in);
		}

		@Override
		public CFPaidContent[] newArray(int size) {
			return new CFPaidContent[size];
		}
	};

	private String title = "";
	private String description = "";
	private String image = "";
	private String santaclass = "";
	private String section = "";
	/**
	 * Starts empty, so a reply without links still gives a list, and the Parcel constructor has a
	 * list to fill.
	 */
	private List<CFPaidContentLink> links = new ArrayList<CFPaidContentLink>();

	public CFPaidContent() {
	}

	public CFPaidContent(Parcel in) {
		title = in.readString();
		description = in.readString();
		image = in.readString();
		santaclass = in.readString();
		section = in.readString();
		// readTypedList appends to the list built by the field initializer, rebuilding each link
		// through CFPaidContentLink.CREATOR.
		in.readTypedList(links, CFPaidContentLink.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(santaclass);
		dest.writeString(section);
		// Each link writes itself through its own writeToParcel, in the form that
		// CFPaidContentLink.CREATOR reads back.
		dest.writeTypedList(links);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public List<CFPaidContentLink> getLinks() {
		return links;
	}

	public void setLinks(List<CFPaidContentLink> links) {
		this.links = links;
	}
}
