/*
 * Shows the details of one TV broadcast (title, image, description, episode, meta data, duration,
 * cast and links) from a CFTvShowContainer that onCreate reads from the saved state or the
 * fragment arguments under the key "show". onCreate also starts a paid content request, and its
 * reply reaches the handler, which fills the paid content and product placement containers that
 * onCreateView looked up. For shows that are upcoming or running, an action panel offers an "i
 * watch" button and a rating dialog. Ratings are sent off the main thread by RateShowAsync, and
 * updateRatingBar redraws the panel's image bar from the user's or the community rating. Link
 * clicks go to the hosting activity, which onAttach requires to implement the dialog and web view
 * interfaces, while mBoundService and cfIntentHelper are inherited from CFFragment.
 */
package de.melvono.cyreno.common_ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.CFFragment;
import de.melvono.cyreno.common_ui.CFMainApplication;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.bl.GeneralBusinessLogicInterface;
import de.melvono.cyreno.common_ui.ui.AdvertisementObject;
import de.melvono.cyreno.common_ui.ui.CFLinkGroupView;
import de.melvono.cyreno.common_ui.ui.CFPaidContentView;
import de.melvono.cyreno.common_ui.ui.CFUIHelper;
import de.melvono.cyreno.common_ui.ui.TVShowPersonItem;
import de.melvono.cyreno.common_ui.ui.interfaces.OnDialogInFragmentOpenListener;
import de.melvono.cyreno.common_ui.ui.interfaces.OpenWebWebViewInterface;
import de.melvono.cyreno.core.CFTrackingHelper;
import de.melvono.cyreno.core.Log;
import de.melvono.cyreno.core.backend.CFUtils;
import de.melvono.cyreno.core.backend.DateHelper;
import de.melvono.cyreno.core.backend.UserManager;
import de.melvono.cyreno.core.data.BackendResponse;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.data.CFShowPerson;
import de.melvono.cyreno.core.data.CFShowPersonActor;
import de.melvono.cyreno.core.data.CFShowRatingResponse;
import de.melvono.cyreno.core.data.CFTvShowContainer;
import de.melvono.cyreno.core.data.CFUser;
import de.melvono.cyreno.core.enums.CFShowPersonTypes;
import de.cyreno.android.backend.SimpleHanlerForwardingReceiver;
import de.cyreno.android.backend.api.APIBackend;
import de.cyreno.android.backend.api.APIBackendFactory;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TVShowDetailsFragment extends CFFragment {
	
	private static final String TAG = TVShowDetailsFragment.class.getSimpleName();
	/**
	 * The attached activity, cast in onAttach; it opens the "i watch" confirmation dialog and gets
	 * this fragment passed along.
	 */
	protected OnDialogInFragmentOpenListener mDialogListener;
	/**
	 * The same activity as mDialogListener; OnSocialLinkClick hands it a bundle with the url to
	 * open.
	 */
	protected OpenWebWebViewInterface openWebViewInterface;
	protected ResourcesBackend mImageManager;
	/**
	 * Source of every value shown; restored in onCreate and written back in onSaveInstanceState
	 * under the same "show" key.
	 */
	protected CFTvShowContainer mShowContainer;
	protected View mLayoutContainer;
	/**
	 * Holds one CFPaidContentView per paid content or classifieds item; filled and shown or hidden
	 * only by the handler.
	 */
	protected LinearLayout mPaidContentContainer;
	protected CFLinkGroupView mProductPlacementContainer; 
	/**
	 * Created in onCreateView, loaded in onResume and stopped in onPause, so onCreateView must
	 * have run before onResume.
	 */
	private AdvertisementObject advertisment;
	
	/**
	 * The current user's stored mark from isShowRated, where 0 means not rated; updateRatingBar
	 * falls back to it when the dialog bar gives 0.
	 */
	private int userShowRating = 0;
	/**
	 * Average community rating, set only in initActionPanel; updateRatingBar turns it into an
	 * image level when no user mark exists.
	 */
	private Double communityRating;
	
	/**
	 * Image whose level draws the rating; it stays null unless the action panel was built, and
	 * updateRatingBar then changes nothing.
	 */
	private ImageView fakeRatingBar;
	private TextView ratingText;
	/**
	 * Bar inside the rating dialog, replaced each time the dialog opens and null before the first
	 * opening.
	 */
	private RatingBar ratingBar;
	private Button iWatchBtn;
	
	private CFMainApplication mApp;

	/**
	 * Passed with the handler to the forwarding receiver; handleMessage switches on it to
	 * recognise the paid content reply.
	 */
	private static final int PAID_CONTENT_RETRIEVAL_RESPONSE = 1;
	
	/**
	 * Created with the fragment, so it is bound to the looper of the creating thread, and
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case PAID_CONTENT_RETRIEVAL_RESPONSE:
					// arg1 == 1 signals an error, nothing is shown then
					if (msg.arg1 != 1 && getActivity() != null)
					{
						// The reply list travels in obj; arg1 was already checked for the error
						// flag.
						ArrayList<CFPaidContent> paidContent = (ArrayList<CFPaidContent>) msg.obj;
						if(paidContent != null && paidContent.size() > 0)
						{
							Iterator<CFPaidContent> paidIt = paidContent.iterator();
							HashMap<String, ArrayList<CFPaidContent>> productPlacements = new HashMap<String, ArrayList<CFPaidContent>>();
							while(paidIt.hasNext())
							{
								CFPaidContent aPaidContent = paidIt.next();
								// Each item is sorted by its santaclass: paid_content and
								// classifieds each become a view, product_placement items are
								// grouped by section, and any other class is ignored.
								if(aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.paid_content.toString()) 
										|| (aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.classifieds.toString())))
								{
									CFPaidContentView paidContentView = new CFPaidContentView(getActivity());
									paidContentView.makeViewWithData(aPaidContent,TVShowDetailsFragment.this.mImageManager,mApp.getIntentHelper());
									mPaidContentContainer.addView(paidContentView);
								}
								else if(aPaidContent.getSantaclass().equals(CFPaidContent.PaidContentTypes.product_placement.toString()))
								{
									// Example: three product placements, two in section "A" and
									// one in "B", give a map of two lists and later two link
									// elements.
									if(productPlacements.containsKey(aPaidContent.getSection()))
									{
										productPlacements.get(aPaidContent.getSection()).add(aPaidContent);
									}
									else
									{
										ArrayList<CFPaidContent> sectionElements = new ArrayList<CFPaidContent>();
										sectionElements.add(aPaidContent);
										productPlacements.put(aPaidContent.getSection(), sectionElements);
									}
								}
							}
							// Visibility depends only on views added above, so a reply with just
							// product placements hides this container.
							if(mPaidContentContainer.getChildCount() > 0)
							{
								mPaidContentContainer.setVisibility(View.VISIBLE);	
							}
							else
							{
								mPaidContentContainer.setVisibility(View.GONE);
							}
							// add product placements
							Iterator<Map.Entry<String, ArrayList<CFPaidContent>>> productPlIt = productPlacements.entrySet().iterator();
							while(productPlIt.hasNext()) {
								Map.Entry<String, ArrayList<CFPaidContent>> aSection = productPlIt.next();
								// Each section becomes one link that shows the image of its first
								// item, while the click listener keeps the whole list and the
								// section name.
								mProductPlacementContainer.addLinkElement(aSection.getKey(), aSection.getValue().get(0).getImage(), mImageManager, new OnProductPlacementClick(aSection.getValue(),aSection.getKey()));
							}
							mProductPlacementContainer.checkLinkContainerVisibility();
						} else {
							// no paid content, hide the containers
							mPaidContentContainer.setVisibility(View.GONE);
							mProductPlacementContainer.setVisibility(View.GONE);
						}
					}
				// The handled case falls through to here, which only breaks.
				default:
					break;
			}
			super.handleMessage(msg);		
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mImageManager = new ResourcesBackendFactory(getActivity()).createBackend();
		// the container object gets retrieved from different sources, depending on the current situation:
		// case 1: if the container object cannot be retrieved from savedInstances, we must have a new instance
		// of the whole fragment (detail activity created for the first time)
		if(savedInstanceState != null)
			mShowContainer = (CFTvShowContainer) savedInstanceState.getParcelable("show");
		// case 2: if the container object was saved into the bundle of the fragment, we must be re-creating
		// the existing fragment (no new activity was created)
		else
			mShowContainer = (CFTvShowContainer) getArguments().getParcelable("show");
		
		APIBackend backend = APIBackendFactory.createApiBackend(getActivity());
		// Needs mShowContainer set just above; the reply is forwarded to the handler tagged with
		// PAID_CONTENT_RETRIEVAL_RESPONSE.
		backend.retrievePaidContent(mShowContainer.getShow_id(), new SimpleHanlerForwardingReceiver<java.util.List<CFPaidContent>>(handler, PAID_CONTENT_RETRIEVAL_RESPONSE));
		
		// Kept so the handler can pass the application's intent helper to each CFPaidContentView.
		mApp = (CFMainApplication)getActivity().getApplication();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// this.ratingBar is null until the rating dialog first opens, so the redraw then uses the
		// stored userShowRating or the community value.
		updateRatingBar(this.ratingBar, this.userShowRating);
		advertisment.load();
		Log.d(TAG, "onResume");

	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// Both casts must succeed, otherwise a ClassCastException stops the attach.
		try {
			mDialogListener = (OnDialogInFragmentOpenListener) activity;
			openWebViewInterface = (OpenWebWebViewInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDialogInFragmentOpenListener");
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		advertisment.stop();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Drops pending messages, so a paid content reply that arrives after destruction is not
		// applied to the views.
		handler.removeCallbacksAndMessages(null);
		mImageManager = null;
	}
	
    /**
     * Function allows subclasses to change the layout to be used
     *
     * @return layout id
     */
    protected int getViewLayout() {
    	
    	return R.layout.tv_show_details_fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreateView");
		// The layout comes from getViewLayout, so a subclass layout must still contain every id
		// looked up below.
		View view = inflater.inflate(getViewLayout(), container, false);
		mLayoutContainer = view.findViewById(R.id.show_description_scroller);
		mPaidContentContainer = (LinearLayout)view.findViewById(R.id.paidcontent_container);
		mProductPlacementContainer = (CFLinkGroupView)view.findViewById(R.id.product_placement_container);
		
		// set title and short description
		ImageView showPicture = (ImageView) view.findViewById(R.id.tv_hero_showPicture);
		TextView showTitle = (TextView) view.findViewById(R.id.tv_hero_showtitle);
		TextView showDescription = (TextView) view.findViewById(R.id.tv_hero_showdescription);
		showTitle.setText(mShowContainer.getShow().getTitle());
		showDescription.setText(mShowContainer.getBroadcast().getDescription());
		String imageUrl;
		// Prefers the HD image whenever its URL is non-empty and otherwise uses the normal image.
		if(mShowContainer.getShow().getImage_hd() != null && mShowContainer.getShow().getImage_hd().length() > 0)
		{
			imageUrl = mShowContainer.getShow().getImage_hd();
		}
		else
		{
			imageUrl = mShowContainer.getShow().getImage();
		}
		mImageManager.retrieveImageResource(imageUrl, new ImageReceiver(showPicture));
		// fixed picture height of 240dp
		showPicture.getLayoutParams().height = (int) CFUtils.convertDpToPixel(240.0F, getActivity());
		
		// set other show informations
		TextView showCategory = (TextView) view.findViewById(R.id.tv_hero_show_category);
		TextView episodeTitle = (TextView) view.findViewById(R.id.tv_hero_episode_title);
		TextView seasonInfo = (TextView) view.findViewById(R.id.tv_hero_season_info);
		TextView showMetaInfo = (TextView) view.findViewById(R.id.tv_hero_show_meta_info);
		TextView showDuration = (TextView) view.findViewById(R.id.tv_hero_show_duration);
		if(mShowContainer.getShow().getCategory().length() > 0)
		{
			showCategory.setText(mShowContainer.getShow().getCategory());
		}
		else
		{
			showCategory.setVisibility(View.GONE);
		}
		
		// Description priority is broadcast, then show, then hidden when both are empty.
		if(mShowContainer.getBroadcast().getDescription().length() > 0)
		{
			showDescription.setText(mShowContainer.getBroadcast().getDescription());
		}
		else if ( mShowContainer.getShow().getDescription().length() > 0)
		{
			showDescription.setText(mShowContainer.getShow().getDescription());
		}
		else
		{
			showDescription.setVisibility(View.GONE);
		}
		
		if(mShowContainer.getBroadcast().getEpisode_title().length() > 0)
		{
			// The episode title is wrapped in double quotes.
			episodeTitle.setText("\"" + mShowContainer.getBroadcast().getEpisode_title() + "\"");
		}
		else
		{
			episodeTitle.setVisibility(View.GONE);
		}
		
		// episode and season
		if(mShowContainer.getBroadcast().getSeason() > 0 && mShowContainer.getBroadcast().getEpisode_number() > 0)
		{
			String episode = getResources().getString(R.string.show_details_episode) + " " + Integer.toString(mShowContainer.getBroadcast().getEpisode_number());
			String season = getResources().getString(R.string.show_details_season) + " " + Integer.toString(mShowContainer.getBroadcast().getSeason());
			
			seasonInfo.setText(episode + " / " + season);
		}
		else
		{
			seasonInfo.setVisibility(View.GONE);
		}
			
		// The meta line exists only when charakter is non-empty; pipe-separated countries such as
		// "DE|AT" become "DE, AT", and the year is appended when present.
		if(mShowContainer.getShow().getCharakter().length() > 0)
		{
			String showMetaInfoString = getResources().getString(R.string.show_details_character) + " " + mShowContainer.getShow().getCharakter();
			if(mShowContainer.getShow().getCountry().length() > 0) {
				showMetaInfoString += ", " + mShowContainer.getShow().getCountry().replace("|", ", ");
			}
			if(mShowContainer.getShow().getYear().length() > 0) {
				showMetaInfoString += ", " + mShowContainer.getShow().getYear();
			}
			
			showMetaInfo.setText(showMetaInfoString);
		}
		else
		{
			showMetaInfo.setVisibility(View.GONE);
		}
		
		if(mShowContainer.getBroadcast().getDuration() > 0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(getResources().getString(R.string.show_details_duration));
			// The start and end range is added only when the end time's milliseconds are positive;
			// for example 20:15 to 21:00 with duration 45 gives the range text followed by ", 45 "
			// and the minute label.
			if(mShowContainer.getBroadcast().getEndtime().getTime() > 0)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String startTime = sdf.format(mShowContainer.getBroadcast().getStarttime());
				String endTime = sdf.format(mShowContainer.getBroadcast().getEndtime());
				String times = String.format(getResources().getString(R.string.show_details_duration_range),startTime,endTime);
				stringBuilder.append(" ");
				stringBuilder.append(times);
			}
			stringBuilder.append(", ");
			stringBuilder.append(Integer.toString(mShowContainer.getBroadcast().getDuration()));
			stringBuilder.append(" ");
			stringBuilder.append(getResources().getString(R.string.show_details_duration_min));
			showDuration.setText(stringBuilder.toString());
		}
		else
		{
			showDuration.setVisibility(View.GONE);
		}
		
		// set persons
		TableLayout actorsTable = (TableLayout) view.findViewById(R.id.tv_show_persons_actor_list);
		TextView actorsHeading = (TextView) view.findViewById(R.id.tv_show_persons_actor_list_heading);
		
		// One row per actor with role and name; heading and table are hidden when the list is
		// empty.
		if(mShowContainer.getBroadcast().getPersons().getActors().size() > 0)
		{
			Iterator<CFShowPersonActor> actorIt = mShowContainer.getBroadcast().getPersons().getActors().iterator();
			while(actorIt.hasNext())
			{
				CFShowPersonActor actor = actorIt.next();
				TVShowPersonItem actorRow = new TVShowPersonItem(getActivity());
				actorRow.getRoleTextView().setText(actor.getRole());
				actorRow.getNameTextView().setText(actor.getName());
				actorsTable.addView(actorRow);
			}
		}
		else
		{
			actorsHeading.setVisibility(View.GONE);
			actorsTable.setVisibility(View.GONE);
		}
		
		TableLayout othersTable = (TableLayout) view.findViewById(R.id.tv_show_persons_others_list);
		TextView othersHeading = (TextView) view.findViewById(R.id.tv_show_persons_other_list_heading);
		if(mShowContainer.getBroadcast().getPersons().getOthers().size() > 0)
		{
			Iterator<Map.Entry<CFShowPersonTypes, ArrayList<CFShowPerson>>> othersIt = mShowContainer.getBroadcast().getPersons().getOthers().entrySet().iterator();
			while(othersIt.hasNext())
			{
				Map.Entry<CFShowPersonTypes,ArrayList<CFShowPerson>> aMap = othersIt.next();
				
				// Empty person groups add no rows, though the heading and table stay visible when
				// every group is empty.
				if(aMap.getValue().size() > 0)
				{
					Iterator<CFShowPerson> personsIt = aMap.getValue().iterator();
					int rowCounter = 0;
					while(personsIt.hasNext())
					{
						CFShowPerson aPerson = personsIt.next();
						TVShowPersonItem othersRow = new TVShowPersonItem(getActivity());
						// Only the first row of each person type carries the role label, so two
						// persons of one type give a labelled row followed by a row with a blank
						// role.
						if(rowCounter == 0)
						{
							othersRow.getRoleTextView().setText(CFUIHelper.getTVShowPersonRoleNameFromType(getActivity(), aPerson.getPerson_type()));
							othersRow.getNameTextView().setText(aPerson.getName());
						}
						else
						{
							othersRow.getRoleTextView().setText("");
							othersRow.getNameTextView().setText(aPerson.getName());
						}
						othersTable.addView(othersRow,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						rowCounter++;
					}
				}
				
			}
		}
		else
		{
			othersHeading.setVisibility(View.GONE);
			othersTable.setVisibility(View.GONE);
		}
		
		// init social links
		CFLinkGroupView socialLinksContainer = (CFLinkGroupView)view.findViewById(R.id.social_link_container);
		if(mShowContainer.getShow().getHomepage().length() > 0)
		{
			Uri homepage = Uri.parse(mShowContainer.getShow().getHomepage());
			// The homepage link is added only when the parsed Uri has a host, and that host name
			// serves as the label.
			if(homepage.getHost() != null)
			{
				socialLinksContainer.addLinkElement(homepage.getHost(), R.drawable.icon_web, new OnSocialLinkClick(mShowContainer.getShow().getHomepage(),SocialLinkType.WEB));
			}
		}
		if(mShowContainer.getShow().getTwitter_account().length() > 0)
		{
			// The label gets an "@" prefix, but the listener receives the bare account name, and
			// OnSocialLinkClick builds the full address.
			socialLinksContainer.addLinkElement(("@" + mShowContainer.getShow().getTwitter_account()), R.drawable.icon_twitter_on, new OnSocialLinkClick(mShowContainer.getShow().getTwitter_account(),SocialLinkType.TWITTER));
		}
		// Facebook needs both the account name for the label and the url for the click.
		if(mShowContainer.getShow().getFacebook_account().length() > 0 && mShowContainer.getShow().getFacebook_url().length() > 0)
		{
			socialLinksContainer.addLinkElement(mShowContainer.getShow().getFacebook_account(), R.drawable.icon_facebook_on, new OnSocialLinkClick(mShowContainer.getShow().getFacebook_url(),SocialLinkType.FACEBOOK));
		}
		if(mShowContainer.getShow().getWikipedia_url().length() > 0)
		{
			Uri wikipedia = Uri.parse(mShowContainer.getShow().getWikipedia_url());
			if(wikipedia.getHost() != null)
			{
				socialLinksContainer.addLinkElement("Wikipedia: " + mShowContainer.getShow().getTitle(), R.drawable.icon_wiki, new OnSocialLinkClick(mShowContainer.getShow().getWikipedia_url(), SocialLinkType.WEB));
			}
		}
		// Unlike the homepage and Wikipedia links, the IMDB url is not checked for a host.
		if(mShowContainer.getShow().getImdb_url().length() > 0)
		{
			socialLinksContainer.addLinkElement("IMDB: " + mShowContainer.getShow().getTitle(), R.drawable.icon_imdb, new OnSocialLinkClick(mShowContainer.getShow().getImdb_url(), SocialLinkType.WEB));
		}
		socialLinksContainer.checkLinkContainerVisibility();
		
		// init the action panel
		initActionPanel(inflater, container, view);
		mLayoutContainer.setVisibility(View.VISIBLE);
		
		// Must exist before onResume and onPause call load and stop.
		advertisment = new AdvertisementObject(getActivity(), view.findViewById(R.id.ad_container), true);
		
		return view;
	}

	protected void initActionPanel(LayoutInflater inflater,
			ViewGroup container, View view) {
		// The panel is built only for upcoming or running shows; otherwise fakeRatingBar,
		// ratingText, iWatchBtn and communityRating stay unset.
		if(this.isShowActual()) {
			ViewGroup panelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);
			View actionPanel = inflater.inflate(R.layout.tv_show_details_action_panel, null);
			panelContainer.addView(actionPanel,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			View ratingBarContainer = actionPanel.findViewById(R.id.ratingbar_container);
			ratingBarContainer.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.SHOW_RATINGS));
			this.fakeRatingBar = (ImageView) actionPanel.findViewById(R.id.fakeratingBar);
			this.ratingText = (TextView) actionPanel.findViewById(R.id.ratingText);
			DecimalFormat ratingFormat = new DecimalFormat("#.##");
			// "#.##" keeps at most two decimals, so 3.456 shows as "3.46", followed by the total
			// vote count.
			this.ratingText.setText("Community: "+ ratingFormat.format(mShowContainer.getShow().getAvg_rating()) + " (" + mShowContainer.getShow().getTotal_ratings() +" Stimmen)");
			// Going through Float.toString keeps the decimal form, so 3.7f becomes 3.7 rather than
			// the widened 3.700000047….
			this.communityRating = Double.valueOf(Float.toString(mShowContainer.getShow().getAvg_rating()));
			
			this.iWatchBtn =  (Button) actionPanel.findViewById(R.id.action_btn_iwatch);
			// Stored before the first draw; ratingBar is still null here, so updateRatingBar draws
			// from this value.
			this.userShowRating = isShowRated();
			updateRatingBar(this.ratingBar,this.userShowRating);
			initIWatchButton();
			
		}
	}
	private void initIWatchButton() {
		// A show the service already records as watched gets a disabled button and no listener.
		if(this.mBoundService.isShowWatched(mShowContainer.getShow().getId()))
		{
			deactivateIwatchButton();
		}
		else
		{
			this.iWatchBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.IWatch));
		}
	}
	
	/**
	 * The parameter shadows the field. A mark on the given bar, rounded, wins; otherwise the
	 * passed mark is used; if both are 0 the community image is shown at level communityRating
	 * times ten, so 3.46 gives 35.
	 */
	private void updateRatingBar(RatingBar ratingBar, int userShowRating) {
		
		int newRating = 0;
		if(ratingBar != null) {
			float newRatingFloat= ratingBar.getRating();
			newRating = Math.round(newRatingFloat);
		}
		if(this.fakeRatingBar != null) {
			// The current bitmap is recycled before the drawable is swapped.
			Drawable drawable = this.fakeRatingBar.getDrawable();
			if (drawable instanceof BitmapDrawable) {
			    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			    Bitmap bitmap = bitmapDrawable.getBitmap();
			    bitmap.recycle();
			 }
			if(userShowRating == 0 && newRating == 0) {
				this.fakeRatingBar.setImageDrawable(getResources().getDrawable(R.drawable.rating_full_community));
				this.fakeRatingBar.setImageLevel((int) Math.round(this.communityRating * 10));
			} else {
				if (newRating == 0) {
					newRating = userShowRating;
				} 
				this.fakeRatingBar.setImageDrawable(getResources().getDrawable(R.drawable.rating_full));
				// The user image level is the mark itself, so a dialog bar at 3.5 rounds to 4 and
				// gives level 4.
				this.fakeRatingBar.setImageLevel(newRating);
			}
		}
	}
	
    @Override
    public void onFragmentInitAfterServiceConnection() {
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under "show", the key onCreate reads back on re-creation.
		savedInstanceState.putParcelable("show", mShowContainer);
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		this.setUserVisibleHint(true);
	}
	
	private enum ActionPanelActionTypes {
		IWatch,
		SHOW_RATINGS
	}
	
	private class OnActionItemClickListener implements View.OnClickListener {

		private ActionPanelActionTypes mAction;
		
		public OnActionItemClickListener(ActionPanelActionTypes action){
			mAction = action;
		}
		
		@Override
		public void onClick(View v) {
			switch (mAction) {
				case IWatch:
					// Both actions do nothing unless isUserLoggedIn accepts the hosting activity.
					if(mBoundService.isUserLoggedIn((CFActivity)getActivity())) {
						// check if user wants to see the iwatch dialog
						if(mBoundService.getUserPreference(UserManager.IWATCH_PPREFS, UserManager.USER_IWATCH_DONOTASK)){
							// iwatch is sent without asking user again therefore deactivate 
							// the iwatch button
							mBoundService.postIWatch(mShowContainer.getShow());
							deactivateIwatchButton();
						}
						else{
							// iwatch dialog is opened to ask user for certainty and disabling iwatch alert permanently
							Bundle params = new Bundle();
							params.putParcelable("show", mShowContainer.getShow());
							// The dialog receives the show under "show" and this fragment, whose
							// deactivateIwatchButton can then be called.
							mDialogListener.openDialog(params, TVShowDetailsFragment.this);	
						}
					}
					break;
				case SHOW_RATINGS:
					if(mBoundService.isUserLoggedIn((CFActivity)getActivity())) {
						LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
			            View v1 = factory.inflate(R.layout.rating_show_dialog, null);
						// A new dialog view is inflated per click, and the field is replaced so
						// the close, cancel and onResume redraws read this bar; its start value is
						// the user's mark looked up again.
						ratingBar = (RatingBar) v1.findViewById(R.id.ratingBar);
						 ratingBar.setRating(isShowRated());
						 ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

							@Override
							public void onRatingChanged(RatingBar ratingBar,
									float rating, boolean fromUser) {
								// Every change starts its own task with the new float rating as
								// the single parameter, using the application context for the
								// later toasts.
								new RateShowAsync(getActivity().getApplicationContext(), mBoundService, mShowContainer.getShow()).execute(rating);
								
							}
						});
						
						AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity())
							.setTitle(getActivity().getResources().getString(R.string.rateShow)).setView(v1)
							.setPositiveButton(getString(R.string.generic_close_dialog_label), 
									// set positive button to close
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									 // Close and cancel both pass 0, so updateRatingBar takes the
									 // dialog bar's value and falls back to the community image
									 // only when that is 0 too.
									 updateRatingBar(ratingBar,0);
									}
								}
							)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									 updateRatingBar(ratingBar,0);
									
								}
							});
						AlertDialog dialogbox = dialog.create();
						// Any exception from showing the dialog is caught and only printed.
						try {
						dialogbox.show();
						}
						catch(Exception  e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	private class RateShowAsync extends AsyncTask<Float, Void, BackendResponse> {

		private Context context;
		private GeneralBusinessLogicInterface service;
		private CFShow show;
		
		
		
		public RateShowAsync(Context context,GeneralBusinessLogicInterface service, CFShow show) {
			this.context = context;
			this.service = service;
			this.show = show;
		}



		@Override
		protected BackendResponse doInBackground(Float... params) {
			// The float mark is rounded, so 3.5 sends "4"; a null parameter array sends 0.
			float mark = params != null ? params[0] : 0;
			int markInt = Math.round(mark);
			Log.d(TAG,service + " service");
			Log.d(TAG,show + " show");
			Log.d(TAG,context + " context");
			Log.d(TAG,markInt + " markInt");
		    BackendResponse resp = service.rateShow(show.getId(), String.valueOf(markInt));
			// The tracking event is logged after the call whatever the response says.
			CFTrackingHelper.logEvent(context, R.array.sent_show_rating, null);
			return resp;
		}


		@Override
		protected void onPostExecute(BackendResponse resp) {
			CFShowRatingResponse shResp;
			// An error code of 0 counts as success; the response is then read as a
			// CFShowRatingResponse, and its new average and vote count refresh the panel text when
			// it exists.
			if(resp.getError_code() == 0) {
				shResp = (CFShowRatingResponse) resp;
				Toast.makeText(context, context.getResources().getString(R.string.rating_show_succes), Toast.LENGTH_SHORT).show();
				DecimalFormat ratingFormat = new DecimalFormat("#.##");
				if(TVShowDetailsFragment.this.ratingText != null) {
					TVShowDetailsFragment.this.ratingText.setText("Community: "+ ratingFormat.format(shResp.getShow().getAvg_rating()) + " (" + shResp.getShow().getTotal_ratings() +" Stimmen)");
				}
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.rating_show_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	private class OnSocialLinkClick implements View.OnClickListener {
		
		private String url;
		private SocialLinkType type;
		
		public OnSocialLinkClick(String url, SocialLinkType type) {
			this.url = url;
			this.type = type;
		}
		@Override
		public void onClick(View v) {
			
			Bundle bundle = new Bundle();
			// This local shadows the field and stays empty for an unmatched type, in which case
			// nothing is opened.
			String url = "";
			switch (type)
			{
				case WEB:
					url = this.url;
					break;
				case FACEBOOK:
					url = this.url;
					break;
				case TWITTER:
					// Twitter stores only the account name, so the address is built here and the
					// bundle is flagged "isDisguised".
					url = "http://www.twitter.com/" + this.url;
					bundle.putBoolean("isDisguised", true);
					break;
				default:
					break;
			}
			
			if(url.length() > 0)
			{
				// The web view bundle always carries "url" and "showControls" true.
				bundle.putString("url", url);
				bundle.putBoolean("showControls", true);
				openWebViewInterface.openWebView(bundle);
			}
		}
	}
	public enum SocialLinkType {
		WEB,
		FACEBOOK,
		TWITTER
	}
	
	private int isShowRated() {
		
		CFUser user = this.mBoundService.getCurrentUser();
		// Returns the stored mark, or 0 when the current user has not rated the show.
		// getCurrentUser must not return null.
		if(user.getRatedShows().containsKey(mShowContainer.getShow().getId())){
			return user.getRatedShows().get(mShowContainer.getShow().getId()).getMark();	
		} else {
			return 0;
		}
	}
	
	private boolean isShowActual() {
		DateHelper.BroadcastStatus status = DateHelper.getShowBroadcastStatus(mShowContainer.getShow());
		// Only IN_FUTURE and RUNNING count; any other status hides the action panel.
		if(status.equals(DateHelper.BroadcastStatus.IN_FUTURE) || status.equals(DateHelper.BroadcastStatus.RUNNING)) {
			return true;
		}
		return false;
	}
	
	/**
	 * will disable/deactivate the 'i watch' button 
	 */
	public void deactivateIwatchButton(){
		
		// Requires iWatchBtn, which is set only when the action panel was built; the selected
		// state plus refreshDrawableState redraws the button as already used.
		iWatchBtn.setClickable(false);
		iWatchBtn.setSelected(true);
		iWatchBtn.refreshDrawableState();
	}
	
	private class OnProductPlacementClick implements View.OnClickListener
	{
		private ArrayList<CFPaidContent> products;
		private String section;
		
		public OnProductPlacementClick(ArrayList<CFPaidContent> products, String section) {
			this.products = products;
			this.section = section;
		}
		@Override
		public void onClick(View v) {
			Bundle params = new Bundle();
			// The whole section list goes under "data" and its name under "section", all wrapped
			// in "params" for the product placement activity.
			params.putParcelableArrayList("data", this.products);
			params.putString("section", this.section);
			// The intent comes from the inherited cfIntentHelper and is started from the hosting
			// activity.
			Intent productIntent = cfIntentHelper.getIntent(cfIntentHelper.getPRODUCT_PLACEMENT_ACTIVITY(),getActivity());
			productIntent.putExtra("params", params);
			getActivity().startActivity(productIntent);
		}
	}
}
