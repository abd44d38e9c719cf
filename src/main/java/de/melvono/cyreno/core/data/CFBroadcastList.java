/*
 * Keeps a list of show containers together with a map from broadcast id to container, so
 * membership can be tested by id without scanning the list. Only the two add methods and the two
 * remove methods update the map; other list mutators change the list alone.
 */
package de.melvono.cyreno.core.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public class CFBroadcastList extends ArrayList<CFTvShowContainer> {

	private static final long serialVersionUID = 5978201553187762452L;
	
	
	/**
	 * Two containers with the same broadcast id share one key, so the map keeps the one added
	 * last.
	 */
	private HashMap<String, CFTvShowContainer> broadcastsLookUpMap;
	
	public CFBroadcastList() {
		super();
		broadcastsLookUpMap = new HashMap<String, CFTvShowContainer>();		
	}
	
	public CFBroadcastList(Collection<? extends CFTvShowContainer> collection) {
		super(collection);
		broadcastsLookUpMap = new HashMap<String, CFTvShowContainer>();
		for(CFTvShowContainer c : collection)
			broadcastsLookUpMap.put(c.getBroadcastId(), c);		
	}
	
	public CFBroadcastList(int capacity) {
		super(capacity);
		broadcastsLookUpMap = new HashMap<String, CFTvShowContainer>();
	}
	
	@Override
	public boolean add(CFTvShowContainer object) {
		broadcastsLookUpMap.put(object.getBroadcastId(), object);
		return super.add(object);
	}

	@Override
	public void add(int index, CFTvShowContainer object) {
		broadcastsLookUpMap.put(object.getBroadcastId(), object);
		super.add(index, object);
	}

	@Override
	public CFTvShowContainer remove(int index) {
		CFTvShowContainer o = super.remove(index);
		if (o != null)
			broadcastsLookUpMap.remove(o.getBroadcastId());
		return o;
	}

	@Override
	public boolean remove(Object object) {
		if (object instanceof CFTvShowContainer)
			broadcastsLookUpMap.remove(((CFTvShowContainer) object).getBroadcastId());
		return super.remove(object);
	}

	/**
	 * Matches by broadcast id, not by equals, so a different container with the same id counts as
	 * present.
	 */
	public boolean containsShowElement(CFTvShowContainer elem){
		return broadcastsLookUpMap.containsKey(elem.getBroadcastId());
	}
		
	public static class BroadcastSortingComparator implements Comparator<CFTvShowContainer>{

		@Override
		public int compare(CFTvShowContainer lhs, CFTvShowContainer rhs) {
			long diff = lhs.getBroadcast().getStarttime().getTime() - (rhs.getBroadcast().getStarttime().getTime());
			// Uses the sign of the long difference instead of casting it to int, which could
			// overflow; earlier start times sort first.
			return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
		}		
	}
}
