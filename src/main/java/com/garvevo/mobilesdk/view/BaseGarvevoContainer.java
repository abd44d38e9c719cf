/*
 * Hosts an ad inside a RelativeLayout and drives its life cycle around an AdController that each
 * subclass supplies. Every constructor runs the same setup, which reads the screen density and
 * starts process-wide helpers: size units, localized texts, persistence, cache cleaning, user
 * agent, device monitors, offline event reporting and a local cache server. Callers must pass a
 * configuration through setAdConfiguration before load or setViewable, which throw
 * IllegalStateException otherwise. load sizes the container, hands it to the controller and starts
 * loading; stop tears the helpers and controller down, and the next load rebuilds them because
 * isStopped is set. Both do nothing while the current ad reports it cannot stop.
 */
package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.adprovider.UserAgentProvider;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.cache.CacheCleaner;
import com.garvevo.mobilesdk.cache.CachePathBuilder;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.controller.AdController;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaKernel;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.monitor.DeviceMonitors;
import com.garvevo.mobilesdk.offlinetracking.OfflineEventsReporter;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.AdView;

/**
 * Base class for all ad container views.
 */
public abstract class BaseGarvevoContainer extends RelativeLayout {

	// constants
	// =================================================================================================================

	private static final String NO_CONFIG_MESSAGE = "The view has to be provided with a configuration object via setAdConfiguration(BaseAdConfiguration)!";

	private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(BaseGarvevoContainer.class);

	/**
	 * getChild skips children carrying this id when it looks for the ad view.
	 */
	public static final int DUMMY_LAYOUT_ID = 99887766;

	// static
	// =================================================================================================================

	// initializer block for static variables
	static {
		// Runs once, when the class is first loaded, before any instance's setup calls
		// CacheCleaner.clean.
		CacheCleaner.initCleaner();
	}

	// instance variables
	// =================================================================================================================

	/**
	 * The configuration of the ad.
	 */
	protected BaseAdConfiguration adConfiguration;

	/**
	 * The size in display pixels of the view before any changes.
	 */
	private ViewGroup.LayoutParams defaultSize;
	/**
	 * The current size in display pixels of the view.
	 */
	private ViewGroup.LayoutParams currentSize;
	/**
	 * Read from the default display in initContainer and used only to set up SizeUnitFactory;
	 * setSize reads the density again from resources.
	 */
	private float density;
	protected DeviceMonitors monitors;
	/**
	 * Set by stop and cleared by load, which then reinitializes what stop tore down; the
	 * background thread started by stop checks it under the instance lock.
	 */
	protected boolean isStopped = false;
	/**
	 * Fixed at construction and written into every configuration passed to setAdConfiguration.
	 */
	private PlacementType placementType;

	/**
	 * Indicates if the ad is currently viewable or not.
	 */
	protected boolean viewable = true;

	// construction
	// =================================================================================================================

	public BaseGarvevoContainer(final Context context, PlacementType placementType) {

		super(context);
		// All three constructors share this setup, so the helpers are reinitialized for every
		// container created.
		initContainer(context, placementType);
	}

	public BaseGarvevoContainer(final Context context, final AttributeSet attrs, PlacementType placementType) {

		super(context, attrs);
		initContainer(context, placementType);
	}

	public BaseGarvevoContainer(final Context context, final AttributeSet attrs, final int defStyle, PlacementType placementType) {

		super(context, attrs, defStyle);
		initContainer(context, placementType);
	}

	// initialization
	// =================================================================================================================

	private void initContainer(final Context context, PlacementType placementType) {
		this.placementType = placementType;

		// The density is the display's pixels per dp, for example 2.0 where one dp spans two
		// pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		this.density = metrics.density;

		//initialize the SizeUnitFactory
		SizeUnitFactory.init(this.density);

		// hide the cached files from the media scanner
		CachePathBuilder.hideFilesFromMediaScanner(Environment.getExternalStorageDirectory().getAbsolutePath(), context);

		LocalizedTextsProvider.init(context.getApplicationContext());

		// connect the persistence client
		PersistenceClient.connect(context.getApplicationContext());

		// clean the temporary files
		CacheCleaner.clean(context.getApplicationContext());

		// set the background color to transparent
		setBackgroundColor(getResources().getColor(android.R.color.transparent));

		UserAgentProvider.init(context);

		// Created and loaded here; stop destroys them and the restarting branch of load reloads
		// them.
		monitors = new DeviceMonitors(context);
		monitors.reload(getContext());

		OfflineEventsReporter.init(getContext(), monitors);

		// init must come before getInstance; load repeats the same pair after a stop.
		CacheServer.init(getContext());
		CacheServer.getInstance().start();
	}

	/**
	 * Called by load and setViewable so that neither touches a controller that was never built.
	 */
	protected void validateConfiguration() {
		if (adConfiguration == null) {
			throw new IllegalStateException(NO_CONFIG_MESSAGE);
		}
	}

	// configuration
	// =================================================================================================================

	/**
	 * Sets the configuration to be used by the container when loading the ad.
	 *
	 * @param adConfiguration The configuration, must not be null!
	 */
	public void setAdConfiguration(final BaseAdConfiguration adConfiguration) {
		this.adConfiguration = adConfiguration;
		// A null argument throws NullPointerException here, before any controller is built.
		this.adConfiguration.setPlacementType(placementType);
		// Hands the configuration to the subclass hook that builds the controller getAdController
		// later returns.
		initController(getContext(), this.adConfiguration);
	}

	public void load() {
		validateConfiguration();
		AdView view = getAdController().getCurrentAd();
		// An ad that reports it cannot stop, logged as an expanded ad in focus, blocks loading so
		// it is not replaced.
		if(view != null && !view.canStop()) {
			LOGGER.d("Did not load container because an expanded ad is in focus.");
		} else if(!viewable) {
			// With viewable false nothing is loaded; failure is reported only when a callback
			// exists.
			GarvevoViewCallback callback = getCallback();
			if(callback != null) {
				LOGGER.e("Can't call load() while viewable has been set to false. Please call setViewable(true) first!");
				callback.onAdFailure();
			}
		} else {
			try {
				if(isStopped) {
					// Cleared before the cache server restarts, so a shutdown thread from stop
					// that has not yet taken the lock sees false and leaves the new server
					// running.
					isStopped = false;
					LocalizedTextsProvider.init(getContext().getApplicationContext());
					monitors.reload(getContext());
					OfflineEventsReporter.init(getContext(), monitors);
					// Same lock as the shutdown thread in stop, so the restart and that thread's
					// check cannot interleave.
					synchronized (this) {
						CacheServer.init(getContext());
						CacheServer.getInstance().start();
					}
					// stop destroys the controller, so it is rebuilt from the stored
					// configuration.
					if(getAdController().isDestroyed()) {
		                  initController(getContext(), adConfiguration);
					}
				}
				// Without force the sizes are computed only on the first load.
				setSize(false);
				getAdController().setManagedView(this);
				getAdController().loadAds();
			} catch(Exception e) {
				LOGGER.e("Failed to load container.", e);
				GarvevoViewCallback callback = getCallback();
				if(callback != null) {
					callback.onAdFailure();
				}
			}
		}
	}

	/**
	 * Computes defaultSize once unless force is true; currentSize is only filled when still null,
	 * so a value from setCurrentLayoutParams survives.
	 */
	private void setSize(boolean force) {

		if (force || defaultSize == null) {
			ViewGroup.LayoutParams lp = getLayoutParams();

			int width = getLayoutParams().width;
			int height = getLayoutParams().height;

			if (LayoutParams.WRAP_CONTENT == width) {
				LOGGER.w("You must set a fix size or FILL_PARRENT for the " + this.getClass().getSimpleName() + " width attribute.");
				// A WRAP_CONTENT width is replaced by FILL_PARENT on the view itself.
				lp.width = LayoutParams.FILL_PARENT;
				setLayoutParams(lp);
			}

			if (LayoutParams.WRAP_CONTENT == height) {
				LOGGER.w("You must set a fix size or FILL_PARRENT for the " + this.getClass().getSimpleName() + " height attribute.");
				final float scale = getResources().getDisplayMetrics().density;
				// A WRAP_CONTENT height becomes 50 dp in pixels, rounded: at density 1.5 that is
				// (int)(75 + 0.5) = 75.
				int heightConverted = (int) (50 * scale + 0.5f);

				lp.height = heightConverted;
				setLayoutParams(lp);
			}

			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			int adContainerHeight, adContainerWidth;

			// FILL_PARENT resolves to the full display size, fixed pixel values pass through:
			// width FILL_PARENT on a 1080-wide display and height 150 give 1080 x 150.
			adContainerHeight = (lp.height == LayoutParams.FILL_PARENT) ? display.getHeight() : lp.height;
			adContainerWidth = (lp.width == LayoutParams.FILL_PARENT) ? display.getWidth() : lp.width;

			defaultSize = new RelativeLayout.LayoutParams(adContainerWidth, adContainerHeight);

			if (currentSize == null) {
				currentSize = new ViewGroup.LayoutParams(defaultSize.width, defaultSize.height);
			}
		}
	}


	/**
	 * Returns the default layout params applied to the view on load
	 */
	public ViewGroup.LayoutParams getDefaultLayoutParams() {
		return defaultSize;
	}

	public ViewGroup.LayoutParams getCurrentLayoutParams() {
		return currentSize;
	}

	/**
	 * Stores the given object itself as the current size.
	 */
	public void setCurrentLayoutParams(ViewGroup.LayoutParams lp) {
		currentSize = lp;
	}


	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int x = getLeft();
		final int y = getTop();
		LOGGER.d("onSizeChanged: location " + x + ", " + y);
		// Passes the container's left and top within its parent and its new size to the current
		// ad, if any.
		AdView view = getAdController().getCurrentAd();
		if(view != null) {
			view.onContainerPositionChanged(x, y, w, h);
		}
	}

	public void stop() {
		try {
			AdView view = getAdController().getCurrentAd();
			// Same guard as in load: an ad that cannot stop keeps everything running.
			if(view != null && !view.canStop()) {
				LOGGER.d("Did not stop container because an expanded ad is in focus.");
			} else {
				// Set before the thread starts; if load runs before the thread gets the lock, the
				// flag is false again and the server stays up.
				isStopped = true;
				// The cache server is stopped on a separate thread, under the instance lock that
				// load also uses when restarting it.
				Thread t = new Thread() {
					@Override
					public void run() {
						synchronized (BaseGarvevoContainer.this) {
							if (isStopped) {
								CacheServer.getInstance().stop();
							}
						}
					}	
				};
				t.start();

				// Monitors, texts and controller are destroyed here and rebuilt by the next load.
				monitors.destroy();
				LocalizedTextsProvider.destroy();
				getAdController().destroy();
				// Failures from VdopiaKernel.destroy are dropped without logging, unlike the
				// others, which reach the outer handler.
				try {
					VdopiaKernel.destroy();
				} catch(Exception ignore) {
					//ignore
				}
			}
		} catch(Exception e) {
			LOGGER.e("Failed to stop container.", e);
		}
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public BaseAdConfiguration getAdConfiguration() {
		return adConfiguration;
	}

	/**
	 * Requires a configuration; the controller is told only when the value actually changes, and
	 * load refuses to run while it is false.
	 */
	public void setViewable(final boolean viewable) {
		validateConfiguration();
		if (viewable != this.viewable) {
			this.viewable = viewable;
			getAdController().setViewable(viewable);
		}
	}

	/**
	 * Route for adding ad views that is not marked deprecated; it goes straight to the plain
	 * RelativeLayout addView.
	 */
	public void addAdView(final AdView child) {
		super.addView((View) child);
	}

	/**
	 * Returns the first child whose id is not DUMMY_LAYOUT_ID, or null when there are no children
	 * or all carry that id.
	 */
	public View getChild() {
		View adView = null;
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i).getId() != BaseGarvevoContainer.DUMMY_LAYOUT_ID) {
				adView = this.getChildAt(i);
				break;
			}
		}
		return adView;
	}

		/**
		 * This and the following deprecated overrides only delegate to RelativeLayout; addAdView
		 * is the route that is not deprecated.
		 */
		@Deprecated
		@Override
		public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		}
	    
		@Deprecated
		@Override
		public void addView(View child, int index, ViewGroup.LayoutParams params) {
	    	super.addView(child, index, params);
	    }
	    
		@Deprecated
	    @Override
	    public void addView(View child, int index) {
	    	super.addView(child, index);
	    }
	    
		@Deprecated
	    @Override
	    public void addView(View child, ViewGroup.LayoutParams params) {
	    	super.addView(child, params);
	    }
	    
		@Deprecated
	    @Override
	    public void addView(View child) {
	    	super.addView(child);
	    }
	    
		@Deprecated
	    @Override
	    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
	    		boolean preventRequestLayout) {
	    	return super.addViewInLayout(child, index, params, preventRequestLayout);
	    }
	    
		@Deprecated
	    @Override
	    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
	    	return super.addViewInLayout(child, index, params);
	    }

	/**
	 * Returns the controller built by initController; load, stop and onSizeChanged all call it.
	 */
	protected abstract AdController getAdController();

	protected abstract void initController(Context context, BaseAdConfiguration adConfiguration);
	/**
	 * May return null; load checks for that before reporting a failure.
	 */
	protected abstract GarvevoViewCallback getCallback();
}
