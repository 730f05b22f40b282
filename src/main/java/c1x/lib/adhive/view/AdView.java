package c1x.lib.adhive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.mediatedViews.AdMobMediatedView;
import c1x.lib.adhive.mediatedViews.MediatedAdView;

/**
 * Base of the ad views: it holds the inflated ad layout, the request and response of the last
 * load, the loading indicator and the rotation settings, and shows the backfill ad when a request
 * fails. Subclasses inflate their layout in init and send the request in loadAd.
 */
public abstract class AdView extends FrameLayout implements ServerRequestListener {

	private LayoutInflater layoutInflater;
	private AdEventListener adEventListener;
	private AdRequest adRequest;
	private AdResponse adResponse;
	private MediatedAdView mediatedAdView;
	private ProgressBar loader;
	private boolean showLoader;
	private boolean rotationEnabled;
	/**
	 * This is only stored here. The default of 10000 holds until setAdUpdateFrequency is called.
	 */
	private int adUpdateFrequency = 10000;

	public AdView(Context context) {
		super(context);
		setUp(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp(context, attrs);
	}

	/**
	 * This runs from the constructors, so a subclass's field initializers have not run yet when
	 * loadVariablesFromXML and init are called. XML settings are read before init, so init can use
	 * them.
	 */
	private void setUp(Context context, AttributeSet attrs) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (attrs != null)
			loadVariablesFromXML(context, attrs);
		// This view is added first, so a loader or backfill view added later draws above it.
		addView(init(layoutInflater, this));
	}

	/**
	 * Reads the view's settings from its XML attributes.
	 */
	protected abstract void loadVariablesFromXML(Context context, AttributeSet attrs);

	/**
	 * Inflates the ad layout and binds its views.
	 *
	 * @return the view to show inside this one
	 */
	protected abstract View init(LayoutInflater layoutInflater, ViewGroup container);

	/**
	 * Keeps the request and shows the loading indicator when it is enabled. Subclasses send the
	 * request.
	 */
	public void loadAd(AdRequest adRequest) {
		this.adRequest = adRequest;
		// At most one indicator is shown, so repeated loads do not stack them. setShowLoader only
		// takes effect if it is called before loadAd.
		if (showLoader && loader == null) {
			loader = new ProgressBar(getContext());
			addView(loader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
	}

	@Override
	public void onSuccess(AdResponse adResponse) {
		hideLoader();
		// Subclasses that override this should call super, or the loader stays on screen and the
		// response is lost.
		this.adResponse = adResponse;
	}

	/**
	 * Reports the failure and shows the backfill ad instead, loaded with the kept request.
	 */
	@Override
	public void onFaliure() {
		hideLoader();
		if (adEventListener != null)
			adEventListener.onAdLoadFailed(Event.FALIURE);
		// The backfill view is built once and reused on later failures. It keeps the listener set
		// at that moment, so a later setAdEventListener does not reach it.
		if (mediatedAdView == null) {
			mediatedAdView = new AdMobMediatedView(getContext());
			mediatedAdView.setAdEventListener(adEventListener);
			addView(mediatedAdView.getView());
		}
		// This uses the request kept by loadAd or setAdRequest. It is null if neither was called.
		mediatedAdView.loadAd(adRequest);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Subclasses overriding clean should call super, so the backfill is released.
		clean();
	}

	/**
	 * Releases the backfill ad.
	 */
	protected void clean() {
		if (mediatedAdView != null)
			mediatedAdView.clean();
	}

	private void hideLoader() {
		if (loader != null) {
			removeView(loader);
			// The field is cleared so a later loadAd can add a new indicator.
			loader = null;
		}
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public AdEventListener getAdEventListener() {
		return adEventListener;
	}

	public void setAdEventListener(AdEventListener adEventListener) {
		this.adEventListener = adEventListener;
	}

	public void setAdRequest(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setShowLoader(boolean showLoader) {
		this.showLoader = showLoader;
	}

	public boolean isRotationEnabled() {
		return rotationEnabled;
	}

	public void setAdRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}

	public int getAdUpdateFrequency() {
		return adUpdateFrequency;
	}

	public void setAdUpdateFrequency(int adUpdateFrequency) {
		this.adUpdateFrequency = adUpdateFrequency;
	}
}
