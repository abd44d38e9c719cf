package com.example.couchfunkbackend;

public final class R {
	public static final class array {
		/**
		 * Permission strings for the facebook api.
		 */
		public static final int facebook_permissions=0x7f0d0000;
	}
	public static final class bool {
		public static final int debug=0x7f070007;
		public static final int use_agof=0x7f070006;
	}
	public static final class drawable {
		public static final int close=0x7f0200a4;
		public static final int facebook_icon=0x7f0200be;
		/**
		 * Search icon within the action bar.
		 */
		public static final int ic_action_search=0x7f0200c2;
		/**
		 * Default app icon
		 */
		public static final int ic_launcher=0x7f0200c3;
	}
	public static final class id {
		public static final int iv_icon=0x7f060099;
		public static final int tv_name=0x7f06009a;
	}
	public static final class integer {
		/**
		 * Number of max characters in a cyreno comment.
		 */
		public static final int max_chars_in_cyreno_comment=0x7f0a0002;
		/**
		 * Number of max characters allowed in a twitter comment.
		 */
		public static final int max_chars_in_twitter_comment=0x7f0a0003;
		/**
		 * Time interval used to update the tv show list on the ui.
		 */
		public static final int tv_shows_update_interval=0x7f0a0001;
		/**
		 * Number of user hashtags kept in memory.
		 */
		public static final int user_hashtag_memory_size=0x7f0a0004;
	}
	public static final class layout {
		public static final int crop_selector=0x7f03002a;
	}
	public static final class raw {
		public static final int infonline_lib_config=0x7f050000;
	}
	public static final class string {
		/**
		 * IO site code.
		 */
		public static final int agof_site_code=0x7f0b000e;
		/**
		 * The app name.
		 */
		public static final int app_name=0x7f0b0011;
		public static final int broadcast_time_info=0x7f0b0021;
		public static final int date_day_after_tomorrow=0x7f0b0016;
		public static final int date_day_before_yesterday=0x7f0b0012;
		public static final int date_just_now=0x7f0b0017;
		public static final int date_made_one_day_ago=0x7f0b001c;
		public static final int date_made_one_hour_ago=0x7f0b001a;
		public static final int date_made_one_minute_ago=0x7f0b0018;
		public static final int date_made_one_week_ago=0x7f0b001e;
		public static final int date_made_x_days_ago=0x7f0b001d;
		public static final int date_made_x_hours_ago=0x7f0b001b;
		public static final int date_made_x_minutes_ago=0x7f0b0019;
		public static final int date_made_x_weeks_ago=0x7f0b001f;
		public static final int date_today=0x7f0b0014;
		public static final int date_tomorrow=0x7f0b0015;
		public static final int date_yesterday=0x7f0b0013;
		/**
		 * General error message.
		 */
		public static final int errorSmth=0x7f0b0020;
		/**
		 * Facebook app id
		 */
		public static final int facebook_app_id=0x7f0b0010;
		/**
		 * Flurry api key
		 */
		public static final int flurry_api_key=0x7f0b000d;
		/**
		 * Hockeyapp app id
		 */
		public static final int hockey_app_id=0x7f0b000f;
	}
	public static final class style {
		/**
		 * Base application theme.
		 */
		public static final int AppTheme=0x7f0c0059;
	}
}
