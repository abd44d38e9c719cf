package de.melvono.cyreno.core.enums;

/** Describes the types of landingpage.
 */
public enum LandingpageTypes {
	/**
	 * landingOrdinal starts at 1, unlike ordinal(); for example SHOW gives 1 where ordinal() gives
	 * 0.
	 */
	SHOW(1),
	COMMENT(2),
	VIDEO(3),
	NEWS(4),
	FACEBOOK_POST(5),
	TWITTER_POST(6);
	/** The number of this landingpage type. */
	private int landingOrdinal;

	/** @param nLandingOrdinal The number of this landingpage type. */
	private LandingpageTypes(int nLandingOrdinal) {
		this.landingOrdinal = nLandingOrdinal;
	}
	
	/** @return The number of this landingpage type. */
	public int getLandingOrdinal() {
		return landingOrdinal;
	}
	
}
