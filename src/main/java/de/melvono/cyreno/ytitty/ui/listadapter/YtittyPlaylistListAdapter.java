/*
 * Lists playlists, each with a title and a cover image fetched per row from the data manager's
 * videos for that playlist. setData appends each given playlist without clearing what the adapter
 * already holds, and a null list only logs.
 */
package de.melvono.cyreno.ytitty.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.YtittyApplication;
import de.melvono.cyreno.ytitty.data.CFYoutubePlaylist;
import de.melvono.cyreno.ytitty.ui.YTittyVideoTitle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class YtittyPlaylistListAdapter extends ArrayAdapter<CFYoutubePlaylist> {

	private static final String TAG = YtittyPlaylistListAdapter.class.getSimpleName();

	/**
	 * Child views found once per inflated row and kept in its tag so that recycled rows reuse
	 * them.
	 */
	private static class PlaylistHolder {
		YTittyVideoTitle title;
		ImageView image;
	}

	private LayoutInflater mInflater;

	private SimpleDateFormat mItemDateFormat;

	private YtittyApplication mApp;

	private ImageManager imageManager;

	public YtittyPlaylistListAdapter(Context context, int resource,
			YtittyApplication app) {
		super(context, resource);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageManager = ImageManager.getInstance(context);
		mItemDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.ytitty_list_item_date_format), Locale.GERMANY);
		mApp = app;
	}

	public void setData(List<CFYoutubePlaylist> data) {

		if (data != null) {

			for (CFYoutubePlaylist appEntry : data) {

				add(appEntry);
			}

		} else

			Log.d(TAG, "data in adapter was null");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CFYoutubePlaylist playlist = getItem(position);
		View v = convertView;
		PlaylistHolder viewHolder;
		if (v == null) {

			v = mInflater.inflate(R.layout.ytitty_playlist_item, parent, false);
			viewHolder = new PlaylistHolder();
			viewHolder.image = (ImageView) v.findViewById(R.id.ytitty_playlist_img);
			viewHolder.title = (YTittyVideoTitle) v.findViewById(R.id.ytitty_playlist_title);
			v.setTag(viewHolder);

		} else

			viewHolder = (PlaylistHolder) v.getTag();

		// the playlist image is the show image of its first video
		try {

			// Any failure in this chain, such as a playlist with no videos making get(0) throw,
			// falls through to the catch below.
			imageManager.displayImage(mApp.getDataManager().getVideosFromPlaylist(playlist.getId()).get(0).getShow().getImage(), viewHolder.image);

		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
			// Clearing the drawable keeps a recycled row from showing the previous playlist's
			// image when this playlist has none.
			viewHolder.image.setImageDrawable(null);
		}

		viewHolder.title.setText(playlist.getTitle());

		return v;

	}
}
