/*
 * Represents one user's mark for a show, with the show's id and slug, the rater's basic profile
 * and the time of rating. Jackson reads the timestamp through JSONUtils.CFDateTimeDeserializer,
 * and a rating can also be built locally from string parts. compareTo orders ratings by mark,
 * highest first.
 */
package de.melvono.cyreno.core.data;

import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.JSONUtils;

import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFShowRating extends BackendResponse implements Comparable<CFShowRating> {
    private String show_id;
    private String show_slug;
    private CFUserProfileBasicInfo userprofile;
    private Date timestamp;
    private int mark;


    /**
     * The timestamp is parsed with the Cyreno date format. If parsing fails, the trace is
     * printed and timestamp stays null while the other fields are still set.
     */
    public CFShowRating(String showId, String showSlug, String actualTimestamp, int actualMark) {
        this.show_id = showId;
        this.show_slug = showSlug;
        try {
            this.timestamp = DateHelper.getCyrenoDateFormat().parse(actualTimestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.mark = actualMark;
    }

    /**
     * Leaves every field at its Java default for Jackson to fill through the setters.
     */
    public CFShowRating() {

    }

    public String getShow_id() {
        return show_id;
    }

    public void setShow_id(String show_id) {
        this.show_id = show_id;
    }

    public CFUserProfileBasicInfo getUserprofile() {
        return userprofile;
    }

    public void setUserprofile(CFUserProfileBasicInfo userprofile) {
        this.userprofile = userprofile;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getShow_slug() {
        return show_slug;
    }

    public void setShow_slug(String show_slug) {
        this.show_slug = show_slug;
    }

    @Override
    public int compareTo(CFShowRating showRating) {
        // Subtracts this mark from the other's, which gives descending order. With this.mark 3 and
        // the other mark 5 the result is 2, so this rating sorts after the higher one.
        int lhs = showRating.mark;
        int rhs = mark;
        return lhs - rhs;
    }
}
