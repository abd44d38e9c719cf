/*
 * Shows a mixed news feed of CFNews items in one list, with a separate row layout for each item
 * class. getItemViewType maps each item to one of four type ids through instanceof checks. getView
 * switches on that id to inflate or recycle the matching layout and binds its views through a
 * holder stored in the row tag. setData swaps the adapter's contents for a new list. Every date is
 * printed with one formatter built from a string-resource pattern in the German locale, and images
 * load through the shared ImageManager in resized form.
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
import de.melvono.cyreno.core.backend.ImageManager;
import de.melvono.cyreno.ytitty.R;
import de.melvono.cyreno.ytitty.bl.YtittyHelper;
import de.melvono.cyreno.ytitty.data.CFArticleNews;
import de.melvono.cyreno.ytitty.data.CFFacebookNews;
import de.melvono.cyreno.ytitty.data.CFNews;
import de.melvono.cyreno.ytitty.data.CFTwitterNews;
import de.melvono.cyreno.ytitty.data.CFYoutubeVideo;
import de.melvono.cyreno.ytitty.ui.YTittyVideoTitle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * list adapter for the news list
 *
 */
public class YtittyNewsListAdapter extends ArrayAdapter<CFNews> {

    /**
     * Child views of a CFFacebookNews row; fullPhoto is used only for photo posts, and
     * linkContainer's visibility is driven by the title, picture and description.
     */
    private static class FaceBookNewsViewHolder {
        public ImageView source;
        public TextView title;
        public ImageView fullPhoto;
        public ViewGroup linkContainer;
        public TextView linkDescription;
        public TextView message;
        public TextView publishedAt;
    }

    /**
     * Child views of a CFTwitterNews row; picture shows only the first media entity.
     */
    private static class TwitterNewsHolder {
        public TextView message;
        public ImageView picture;
        public TextView published_at;
    }

    /**
     * Child views of a CFArticleNews row; title and image collapse when their strings are empty.
     */
    private static class ArticleNewsHolder {
        public TextView title;
        public TextView message;
        public ImageView image;
        public TextView published_at;
    }

    /**
     * Child views of a CFYoutubeVideo row, filled with title, date, running time, view count and
     * the show's preview image.
     */
    private static class YoutubeVideoViewHolder {

        public YTittyVideoTitle videoTitle;
        public TextView videoPostingDate;
        public TextView videoRuntime;
        public TextView videoViewCount;
        public ImageView videoImg;
    }

    /**
     * The ids must cover 0 to TYPE_MAX_COUNT - 1 without gaps, since a list requires each type id
     * to be below getViewTypeCount.
     */
    public static final int TYPE_ARTICLE_NEWS = 1;
    public static final int TYPE_FACEBOOK_NEWS = 2;
    public static final int TYPE_TWITTER_NEWS = 3;
    public static final int TYPE_VIDEO_NEWS = 0;
    /**
     * Equals 4, one more than the highest id, so ids 0 through 3 each fit; adding a type needs a
     * new id and a raised count.
     */
    public static final int TYPE_MAX_COUNT = TYPE_TWITTER_NEWS + 1;
    private static final String TAG = YtittyNewsListAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    /**
     * Shared by every row. Its pattern comes from R.string.ytitty_list_item_date_format and is
     * applied with Locale.GERMANY, so any month or day names in the pattern come out in German.
     */
    private SimpleDateFormat mItemDateFormat;

    private ImageManager imageManager;

    public YtittyNewsListAdapter(Context context, int resourceId) {
        super(context, resourceId);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageManager = ImageManager.getInstance(context.getApplicationContext());
        mItemDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.ytitty_list_item_date_format), Locale.GERMANY);
    }

    /**
     * Replaces the contents: clear runs first, so a null list leaves the adapter empty and only
     * logs, and the explicit notifyDataSetChanged runs only for a non-null list.
     */
    public void setData(List<CFNews> data) {
        clear();
        if (data != null) {
            for (CFNews appEntry : data) {
                add(appEntry);
            }
            notifyDataSetChanged();
        } else
            Log.d(TAG, "data in adapter was null");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type picks both the cast of the item and the layout. A convertView handed in for a
        // given type comes from a row of that same type, so each branch's tag cast matches its
        // holder class.
        int type = getItemViewType(position);
        View v = convertView;

        switch (type) {
            case TYPE_VIDEO_NEWS:
                final CFYoutubeVideo video = (CFYoutubeVideo) getItem(position);
                YoutubeVideoViewHolder youtubeVideoViewHolder;
                if (v == null) {

                    v = mInflater.inflate(R.layout.ytitty_video_item, parent, false);
                    youtubeVideoViewHolder = new YoutubeVideoViewHolder();
                    youtubeVideoViewHolder.videoTitle = (YTittyVideoTitle) v.findViewById(R.id.ytitty_video_list_video_title);
                    youtubeVideoViewHolder.videoPostingDate = (TextView) v.findViewById(R.id.ytitty_video_date);
                    youtubeVideoViewHolder.videoRuntime = (TextView) v.findViewById(R.id.ytitty_video_runtime);
                    youtubeVideoViewHolder.videoViewCount = (TextView) v.findViewById(R.id.ytitty_video_youtube_view_count);
                    youtubeVideoViewHolder.videoImg = (ImageView) v.findViewById(R.id.ytitty_video_list_preview_img);
                    v.setTag(youtubeVideoViewHolder);
                } else {
                    youtubeVideoViewHolder = (YoutubeVideoViewHolder) v.getTag();
                }
                youtubeVideoViewHolder.videoTitle.setText(video.getTitle());
                String tmpDate = mItemDateFormat.format(video.getCreated_at());
                youtubeVideoViewHolder.videoPostingDate.setText(tmpDate);
                youtubeVideoViewHolder.videoRuntime.setText(YtittyHelper.getVideoRunningTime(video.getDuration()));
                youtubeVideoViewHolder.videoViewCount.setText(Integer.toString(video.getViews()));
                imageManager.displayImageResized(video.getShow().getImage(), youtubeVideoViewHolder.videoImg);
                break;

            case TYPE_ARTICLE_NEWS:
                final CFArticleNews articleNews = (CFArticleNews) getItem(position);
                ArticleNewsHolder articleViewHolder;
                if (v == null) {
                    v = mInflater.inflate(R.layout.ytitty_news_article_item, parent, false);
                    articleViewHolder = new ArticleNewsHolder();
                    articleViewHolder.title = (TextView) v.findViewById(R.id.ytitty_article_news_title);
                    articleViewHolder.message = (TextView) v.findViewById(R.id.ytitty_article_news_body);
                    articleViewHolder.image = (ImageView) v.findViewById(R.id.ytitty_article_news_image);
                    articleViewHolder.published_at = (TextView) v.findViewById(R.id.ytitty_article_news_timestamp);
                    v.setTag(articleViewHolder);
                } else {
                    articleViewHolder = (ArticleNewsHolder) v.getTag();
                }
                // An empty title hides the view. Visibility is set on every bind because a
                // recycled row may have hidden it for an earlier item.
                if (articleNews.getTitle().length() > 0) {
                    articleViewHolder.title.setText(articleNews.getTitle());
                    articleViewHolder.title.setVisibility(View.VISIBLE);
                } else
                    articleViewHolder.title.setVisibility(View.GONE);
                articleViewHolder.message.setText(articleNews.getText());
                // An empty image URL hides the image view; otherwise loading starts and the view
                // is shown again in case recycling had hidden it.
                if (articleNews.getImage().length() > 0) {
                    imageManager.displayImageResized(articleNews.getImage(), articleViewHolder.image);
                    articleViewHolder.image.setVisibility(View.VISIBLE);
                } else articleViewHolder.image.setVisibility(View.GONE);
                articleViewHolder.published_at.setText(mItemDateFormat.format(articleNews.getPublished_at()));
                break;
            case TYPE_FACEBOOK_NEWS:
                final CFFacebookNews fbNews = (CFFacebookNews) getItem(position);
                FaceBookNewsViewHolder facebookViewHolder;
                if (v == null) {
                    v = mInflater.inflate(R.layout.ytitty_news_facebook_item, parent, false);
                    facebookViewHolder = new FaceBookNewsViewHolder();
                    facebookViewHolder.title = (TextView) v.findViewById(R.id.ytitty_facebook_news_title);
                    facebookViewHolder.message = (TextView) v.findViewById(R.id.ytitty_facebook_news_body);
                    facebookViewHolder.publishedAt = (TextView) v.findViewById(R.id.ytitty_facebook_news_timestamp);
                    facebookViewHolder.source = (ImageView) v.findViewById(R.id.ytitty_facebook_news_source);
                    facebookViewHolder.linkDescription = (TextView) v.findViewById(R.id.ytitty_facebook_news_link_description);
                    facebookViewHolder.linkContainer = (ViewGroup) v.findViewById(R.id.ytitty_facebook_news_link_container);
                    facebookViewHolder.fullPhoto = (ImageView) v.findViewById(R.id.ytitty_facebook_news_photo_full);

                    v.setTag(facebookViewHolder);
                } else {
                    facebookViewHolder = (FaceBookNewsViewHolder) v.getTag();
                }
                // Counts the visible elements among the title, the link picture and the
                // description; the count decides linkContainer's visibility below.
                int sourceElemCounter = 0;
                if (fbNews.getTitle().length() > 0) {
                    facebookViewHolder.title.setText(fbNews.getTitle());
                    facebookViewHolder.title.setVisibility(View.VISIBLE);
                    sourceElemCounter += 1;
                } else
                    facebookViewHolder.title.setVisibility(View.GONE);
                // Compares enum names, so only the photo constant takes this branch. Photo posts
                // show the source image and hide the small picture, while every other type shows
                // the small picture when a picture URL exists.
                if (fbNews.getFb_type().name().equals(CFFacebookNews.FacebookNewsType.photo.name())) {
                    imageManager.displayImageResized(fbNews.getSource(), facebookViewHolder.fullPhoto);
                    facebookViewHolder.fullPhoto.setVisibility(View.VISIBLE);
                    facebookViewHolder.linkContainer.setVisibility(View.GONE);
                    facebookViewHolder.source.setVisibility(View.GONE);
                } else {
                    facebookViewHolder.fullPhoto.setVisibility(View.GONE);
                    facebookViewHolder.linkContainer.setVisibility(View.VISIBLE);
                    if (fbNews.getPicture().length() > 0) {
                        facebookViewHolder.source.setVisibility(View.VISIBLE);
                        imageManager.displayImageResized(fbNews.getPicture(), facebookViewHolder.source);
                        sourceElemCounter += 1;
                    } else
                        facebookViewHolder.source.setVisibility(View.GONE);
                }

                if (fbNews.getDescription().length() > 0) {
                    facebookViewHolder.linkDescription.setText(fbNews.getDescription());
                    facebookViewHolder.linkDescription.setVisibility(View.VISIBLE);
                    sourceElemCounter += 1;
                } else
                    facebookViewHolder.linkDescription.setVisibility(View.GONE);
                // Has the final say on linkContainer, replacing what the branch above set. With no
                // title, picture or description it is hidden; with any of them it shows. For
                // example, a photo post with a non-empty title gives a count of 1 and a visible
                // container.
                if (sourceElemCounter > 0)
                    facebookViewHolder.linkContainer.setVisibility(View.VISIBLE);
                else
                    facebookViewHolder.linkContainer.setVisibility(View.GONE);
                facebookViewHolder.message.setText(fbNews.getMessage());
                facebookViewHolder.publishedAt.setText(mItemDateFormat.format(fbNews.getPublished_at()));
                break;
            case TYPE_TWITTER_NEWS:
                final CFTwitterNews twNews = (CFTwitterNews) getItem(position);
                TwitterNewsHolder twitterNewsHolder;
                if (v == null) {
                    v = mInflater.inflate(R.layout.ytitty_news_twitter_item, parent, false);
                    twitterNewsHolder = new TwitterNewsHolder();
                    twitterNewsHolder.message = (TextView) v.findViewById(R.id.ytitty_twitter_news_body);
                    twitterNewsHolder.published_at = (TextView) v.findViewById(R.id.ytitty_twitter_news_timestamp);
                    twitterNewsHolder.picture = (ImageView) v.findViewById(R.id.ytitty_twitter_news_photo);
                    v.setTag(twitterNewsHolder);
                } else {
                    twitterNewsHolder = (TwitterNewsHolder) v.getTag();
                }
                twitterNewsHolder.message.setText(twNews.getText());
                twitterNewsHolder.published_at.setText(mItemDateFormat.format(twNews.getPublished_at()));

                // Only the first media entity is shown. An empty list hides the picture so that a
                // recycled row does not keep an earlier item's image.
                if (twNews.getMedia_entities().size() > 0) {
                    imageManager.displayImageResized(twNews.getMedia_entities().get(0).getSource(), twitterNewsHolder.picture);
                    twitterNewsHolder.picture.setVisibility(View.VISIBLE);
                } else {
                    twitterNewsHolder.picture.setVisibility(View.GONE);
                }
                break;
            default:
                // Reached when getItemViewType returns -1 for a CFNews of none of the four
                // classes; it returns an empty plain View and ignores convertView.
                v = new View(getContext());
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so an item that is an instance of more than one of these
        // classes gets the first matching type.
        CFNews newsItem = getItem(position);
        if (newsItem instanceof CFArticleNews) return TYPE_ARTICLE_NEWS;
        if (newsItem instanceof CFFacebookNews) return TYPE_FACEBOOK_NEWS;
        if (newsItem instanceof CFYoutubeVideo) return TYPE_VIDEO_NEWS;
        if (newsItem instanceof CFTwitterNews) return TYPE_TWITTER_NEWS;
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
}
