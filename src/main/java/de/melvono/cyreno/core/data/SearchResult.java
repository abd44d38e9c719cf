/*
 * Bundles the outcome of a show search: a success flag, a message and the matching shows. The
 * empty constructor leaves success false and the rest null; the other constructor stores the given
 * list itself, not a copy.
 */
package de.melvono.cyreno.core.data;

import java.util.List;

public class SearchResult
{
	
	boolean success ;
	String msg ;
	List<CFShow> shows;

	public SearchResult(){}
	
	public SearchResult(String msg, List<CFShow> shows, boolean success) {
		this.msg = msg;
		this.shows = shows;
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<CFShow> getShows() {
		return shows;
	}

	public void setShows(List<CFShow> shows) {
		this.shows = shows;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}	
	
	
	
	

}
