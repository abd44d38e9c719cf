/*
 * Holds one TV broadcast as read from JSON and lets it travel between Android components as a
 * Parcelable. Jackson fills the fields through the setters, with custom deserializers for the two
 * times and the persons. writeToParcel and the Parcel constructor must read and write the same
 * fields in the same order, since a Parcel carries no field names. getRunningBroadcastPercentage
 * derives progress from the start and end times and the current clock, caching the duration in
 * runningTime.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFBroadcast extends CFDataEntity implements Parcelable{
		

	private static String TAG = CFBroadcast.class.getSimpleName();
	
    private Date starttime;
	private Date endtime;
    private int season;
    private int total_episodes;
    private int program_id;
    private int duration;
	private int episode_number;
	private String id;
	private String episode_title;
	private String show_id;
	private String channel_id;
	private String title;
	private String reruntime;
	private String channel_name;
	private String description;
	private String[] images;
	private CFPersons persons;
	
	/**
	 * Broadcast length in milliseconds, 0 until first computed by getRunningBroadcastPercentage;
	 * it is parcelled too, so the cached value travels with the object.
	 */
	private long runningTime;
	
	public CFBroadcast(){
		super();
		// Dates default to the epoch rather than null, because writeToParcel calls getTime on both
		// and would throw on null.
		this.starttime = new Date(0);
		this.endtime = new Date(0);
		this.season = 0;
		this.total_episodes = 0;
		this.program_id = 0;
		this.duration = 0;
		this.episode_number = 0;
		this.id = "";
		this.episode_title = "";
		this.show_id = "";
		this.channel_id = "";
		this.title = "";
		this.reruntime = "";
		this.channel_name = "";
		this.description = "";
		// Unlike the other fields, images stays null by default; writeStringArray and
		// createStringArray carry a null array through a Parcel as null.
		this.images = null;
		this.persons = new CFPersons();
		this.runningTime = 0;
	}
	
	// Parcelable
	
	public CFBroadcast(Parcel in) {
		// Sets defaults first; every field is then overwritten in exactly the order writeToParcel
		// writes them.
		this();
		this.starttime = new Date(in.readLong());
		this.endtime = new Date(in.readLong());
		this.season = in.readInt();
		this.total_episodes = in.readInt();
		this.program_id = in.readInt();
		this.duration = in.readInt();
		this.episode_number = in.readInt();
		this.id = in.readString();
		this.episode_title = in.readString();
		this.show_id = in.readString();
		this.channel_id = in.readString();
		this.title = in.readString();
		this.reruntime = in.readString();
		this.channel_name = in.readString();
		this.description = in.readString();
		this.images = in.createStringArray();
		// The class loader of CFPersons is passed so the Parcel can instantiate the nested object
		// it reads.
		this.persons = (CFPersons) in.readParcelable(CFPersons.class.getClassLoader());
		this.runningTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.starttime.getTime());
		dest.writeLong(this.endtime.getTime());
		dest.writeInt(this.season);
		dest.writeInt(this.total_episodes);
		dest.writeInt(this.program_id);
		dest.writeInt(this.duration);
		dest.writeInt(this.episode_number);
		dest.writeString(this.id);
		dest.writeString(this.episode_title);
		dest.writeString(this.show_id);
		dest.writeString(this.channel_id);
		dest.writeString(this.title);
		dest.writeString(this.reruntime);
		dest.writeString(this.channel_name);
		dest.writeString(this.description);
		dest.writeStringArray(this.images);
		dest.writeParcelable(this.persons, 0);
		dest.writeLong(this.runningTime);
    }

	public static final Parcelable.Creator<CFBroadcast> CREATOR = new Parcelable.Creator<CFBroadcast>() {
		@Override
		public CFBroadcast createFromParcel(Parcel in) {
			return new CFBroadcast(in);
		}

		@Override
		public CFBroadcast[] newArray(int size) {
			return new CFBroadcast[size];
		}
	};
	
	public Date getEndtime() {
		return endtime;
	}


	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class)
	public void setEndtime(Date broadcastEndTime) {
		this.endtime = broadcastEndTime;
	}

	public Date getStarttime() {
		return starttime;
	}

	@JsonDeserialize(using=JSONUtils.CFDateTimeDeserializer.class) 
	public void setStarttime( Date broadcastStartTime) {
		this.starttime = broadcastStartTime;
	}

	public int getSeason() {
		return season;
	}

	public void setSeason(int season) {
		this.season = season;
	}

	public int getTotal_episodes() {
		return total_episodes;
	}

	public void setTotal_episodes(int total_episodes) {
		this.total_episodes = total_episodes;
	}

	public int getProgram_id() {
		return program_id;
	}

	public void setProgram_id(int program_id) {
		this.program_id = program_id;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getEpisode_number() {
		return episode_number;
	}

	public void setEpisode_number(int episode_number) {
		this.episode_number = episode_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEpisode_title() {
		return episode_title;
	}

	public void setEpisode_title(String episode_title) {
		this.episode_title = episode_title;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReruntime() {
		return reruntime;
	}

	public void setReruntime(String reruntime) {
		this.reruntime = reruntime;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getImages() {
		return images;
	}
	
	public void setImages(String[] images) {
		this.images = images;
	}

	public CFPersons getPersons() {
		return persons;
	}
	
	@JsonDeserialize(using=CFPersons.CFPersonsDeserializer.class)
	public void setPersons(CFPersons persons) {
		this.persons = persons;
	}

	/**
	 * Returns how far the broadcast has run, as a whole percentage truncated toward zero. Example:
	 * start 10:00, end 11:00, now 10:15 gives runningTime 3,600,000 ms, elapsed 900,000 ms and a
	 * result of 25. The result is not clamped, so it is negative before the start and above 100
	 * after the end.
	 */
	public int getRunningBroadcastPercentage() {
		int percent = 0;
		// Any exception, such as one from a null start or end time, leaves the result at 0.
		try {
			// The duration is computed only while runningTime is 0, so after the first call later
			// changes to the start or end time do not change it.
			if(runningTime == 0)
				runningTime = this.endtime.getTime() - this.starttime.getTime();
			long elapsedTime = System.currentTimeMillis() -  this.starttime.getTime() ;
			// Double division means a zero runningTime gives Infinity or NaN rather than an
			// exception, which the int cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
			percent = (int) ((double)elapsedTime / (double)runningTime * 100);
		} catch (Exception e) {	}
				
		return percent;
	}	
}
