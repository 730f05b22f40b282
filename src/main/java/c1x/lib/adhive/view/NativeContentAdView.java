package c1x.lib.adhive.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.threads.ServerRequestTask;

/**
 * This class represent the view for native, content advertisements
 * 
 */
public final class NativeContentAdView extends AdView implements
		ServerRequestListener {

	private View baseView;
	private TextView header;
	private TextView description;
	private TextView callToAction;
	private TextView advertiserName;
	private ImageView promoImage;
	private ImageView advertiserLogo;

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The context of the application
	 */
	public NativeContentAdView(Context context) {
		super(context);
	}

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The context of the application
	 * 
	 * @param attrs
	 *            The attributes read from the XML layout
	 */
	public NativeContentAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The context of the application
	 * 
	 * @param attrs
	 *            The attributes read from the XML layout
	 * 
	 * @param defStyle
	 *            The default style applies
	 */
	public NativeContentAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads variable from the XML attribute for initializing the view
	 * 
	 * @param context
	 *            The context of the application
	 * 
	 * @param attributeSet
	 *            The attributes read from the XML layout
	 */
	@Override
	protected void loadVariablesFromXML(Context context,
			AttributeSet attributeSet) {

	}

	/**
	 * Makes the inflation and the init of the layout
	 * 
	 * @param layoutInflater
	 *            The LayoutInflater of the activity
	 * 
	 * @param container
	 *            The container to inflate the view into
	 * 
	 * @return The inflated view
	 */
	@Override
	protected View init(LayoutInflater layoutInflater, ViewGroup container) {
		// The layout must be inflated before the finds below, because they all look inside
		// baseView.
		setBaseLayout(R.layout.ad_content);
		// The inflated view is returned to the caller and not attached to the container here.
		setAdvertiserLogo((ImageView) baseView
				.findViewById(R.id.contentad_logo));
		setPromoImage((ImageView) baseView.findViewById(R.id.contentad_image));
		setHeader((TextView) baseView.findViewById(R.id.contentad_headline));
		setDescription((TextView) baseView.findViewById(R.id.contentad_body));
		setCallToAction((TextView) baseView
				.findViewById(R.id.contentad_call_to_action));
		setAdvertiserName((TextView) baseView
				.findViewById(R.id.contentad_advertiser));

		return baseView;
	}

	/**
	 * Event listener that will be fired when a success came from loading the
	 * ads
	 * 
	 * @param campaignData
	 *            The advertisement data container
	 */
	@Override
	public void onSuccess(AdResponse campaignData) {
		// The parent is called first, presumably so getAdResponse() returns this response by the
		// time redirect() runs.
		super.onSuccess(campaignData);
		// A null response or one with no creatives leaves the views empty and does not report
		// onAdLoaded.
		if (campaignData != null && campaignData.getCreatives().size() > 0) {
			header.setText(campaignData.getCreatives().get(0).getTitle());
			description.setText(campaignData.getCreatives().get(0)
					.getDescription());
			advertiserName.setText(campaignData.getCreatives().get(0)
					.getPublisher());
			callToAction.setText(campaignData.getCreatives().get(0)
					.getCallToAction());

			// The primary image is the promo picture and the secondary portrait image is the logo.
			promoImage.setImageBitmap(campaignData.getCreatives().get(0)
					.getPrimaryImage());
			advertiserLogo.setImageBitmap(campaignData.getCreatives().get(0)
					.getSecondaryPortraitImage());

			// Clicks on the whole ad and on the call to action both go through redirect().
			baseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					redirect();
				}
			});

			callToAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					redirect();
				}
			});

			if (getAdEventListener() != null) {
				getAdEventListener().onAdLoaded();
			}
		}
	}

	/**
	 * Event listener that will be fired when a faliure came from loading the
	 * ads
	 */
	@Override
	public void onFaliure() {
		super.onFaliure();
	}

	/**
	 * Event listener that will be fired when a
	 * fetching started
	 */
	@Override
	public void onAdFetching() {

	}

	/**
	 * Loads the advertisements based on the specified AdRequest
	 * 
	 * @param adRequest
	 *            The AdRequest object
	 * 
	 */
	@Override
	public void loadAd(AdRequest adRequest) {
		// The parent is called before the request is sent, so whatever it records is in place
		// before a response can arrive.
		super.loadAd(adRequest);

		new ServerRequestTask(getContext(), this).execute(adRequest.getServerRequest(getContext()));

	}

	/**
	 * Redirect the urL from a success advertisement
	 */
	private void redirect() {
		// With no redirect URL a click does nothing and onAdOpened is not reported.
		if (getAdResponse().getRedirectURL() != null) {
			if (getAdEventListener() != null) {
				getAdEventListener().onAdOpened();
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getAdResponse().getRedirectURL()));
			// NEW_TASK is needed because getContext() may not be an Activity.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(browserIntent);
		}
	}

	/**
	 * Sets the base layout view from a view ResourceID
	 * 
	 * @param baseViewId
	 *            The View to be used as base layout
	 */
	public void setBaseLayout(int baseViewId) {
		// Inflated without a parent, so layout params from the root element are ignored.
		baseView = getLayoutInflater().inflate(baseViewId, null);
	}

	/**
	 * Sets the advertiser logo
	 * 
	 * @param advertiserLogo
	 *            The advertiser logo
	 */
	public void setAdvertiserLogo(ImageView advertiserLogo) {
		this.advertiserLogo = advertiserLogo;
	}

	/**
	 * Sets the promo image
	 * 
	 * @param promoImage
	 *            The promo image
	 */
	public void setPromoImage(ImageView promoImage) {
		this.promoImage = promoImage;
	}

	/**
	 * Sets the header
	 * 
	 * @param header
	 *            The header
	 */
	public void setHeader(TextView header) {
		this.header = header;
	}

	/**
	 * Sets the call to action
	 * 
	 * @param callToAction
	 *            The call to action button
	 */
	public void setCallToAction(TextView callToAction) {
		this.callToAction = callToAction;
	}

	/**
	 * Sets the description
	 * 
	 * @param description
	 *            The description
	 */
	public void setDescription(TextView description) {
		this.description = description;
	}

	/**
	 * Sets the advertiser name
	 * 
	 * @param advertiserName
	 *            The advertiser name
	 */
	public void setAdvertiserName(TextView advertiserName) {
		this.advertiserName = advertiserName;
	}
}
