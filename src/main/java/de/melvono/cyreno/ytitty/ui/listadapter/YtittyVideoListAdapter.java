/*
 * Array adapter that holds video items and fills one list row per item. setData replaces the whole
 * content and notifies the list. getView reuses a recycled row or inflates the row layout given to
 * the constructor, then binds preview image, title, view count, running time and creation date.
 */
package de.melvono.cyreno.ytitty.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.bl.YtittyHelper;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.YTittyVideoTitle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * This class maps the video object to the view. Therefore it maps the video properties to the xml
 * elements of the view in the getView method of the adapter.
 * 
 */
public class YtittyVideoListAdapter extends ArrayAdapter<CFYoutubeVideo> {
	private static final String TAG = YtittyVideoListAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	private ImageManager imageManager;
	/**
	 * The constructor's resource id serves as the layout for a whole row, not only a text view;
	 * that layout must contain all five view ids looked up in getView.
	 */
	private int video_row_ressource_id;
	private SimpleDateFormat mVideoCreatedDateFormat;

	public YtittyVideoListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageManager = ImageManager.getInstance(context.getApplicationContext());
		this.video_row_ressource_id = textViewResourceId;
		
		// The pattern comes from a string resource; the German locale decides any month or day
		// names, whatever the device language.
		this.mVideoCreatedDateFormat = new SimpleDateFormat(
				context.getResources().getString(R.string.ytitty_list_item_date_format), 
				Locale.GERMANY);
	}
	
	public void setData(List<CFYoutubeVideo> data) {
        Log.d(TAG, "clear adapter and refill");
		// Null data leaves the adapter empty instead of failing.
		clear();
        if (data != null) {
            for (CFYoutubeVideo video : data) {
                add(video);
            }
        } else {
            Log.d(TAG, "data in adapter was null");
        }
	    notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled row already has the layout, so only inflation is skipped; every field is
		// still rebound below because the row may now show a different item.
		if (view == null) {
			view = this.mInflater.inflate(video_row_ressource_id, parent, false);
		}

		ImageView videoImg = (ImageView) view.findViewById(R.id.ytitty_video_list_preview_img);
		YTittyVideoTitle videoTitle = (YTittyVideoTitle) view.findViewById(R.id.ytitty_video_list_video_title);
		TextView runtime = (TextView) view.findViewById(R.id.ytitty_video_runtime);
		TextView youtubeViewCount = (TextView) view.findViewById(R.id.ytitty_video_youtube_view_count);
		TextView videoDate = (TextView) view.findViewById(R.id.ytitty_video_date);
		
		CFYoutubeVideo video = getItem(position);
		
		imageManager.displayImage(video.getShow().getImage(), videoImg);
		videoTitle.setText(video.getTitle());
		// Converted to a string because setText with an int would treat the count as a string
		// resource id.
		youtubeViewCount.setText(Integer.toString(video.getViews()));
		runtime.setText(YtittyHelper.getVideoRunningTime(video.getDuration()));
		videoDate.setText(DateHelper.getFormatedDateString(video.getCreated_at(), mVideoCreatedDateFormat));

		return view;
	}

}
