/*
 * Common view of news items: their publish date, numeric id and kind.
 */
package de.melvono.cyreno.ytitty.data;

import java.util.Date;

public interface CFNews {
	
	public static enum YtittyNewsTypes {
		cf_news,
		yt_news,
		fb_news,
		tw_news
	}

	Date getNewsPublishedDate();
	
	int getCyrenoNewsId();
}
