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
 * This class represent the view for native, install advertisements
 * 
 */
public final class NativeInstallAdView extends AdView implements
		ServerRequestListener {

	private View baseView;
	private TextView header;
	private TextView price;
	private TextView description;
	private TextView publisher;
	private View callToAction;
	private ImageView promoImage;
	private ImageView appIcon;

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The context of the application
	 */
	public NativeInstallAdView(Context context) {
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
	public NativeInstallAdView(Context context, AttributeSet attrs) {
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
	public NativeInstallAdView(Context context, AttributeSet attrs, int defStyle) {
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
		// Inflating the layout must come first; the finds below search inside baseView.
		setBaseLayout(R.layout.ad_app_install);
		setAppIcon((ImageView) baseView.findViewById(R.id.appinstall_app_icon));
		setPromoImage((ImageView) baseView.findViewById(R.id.appinstall_image));
		setHeader((TextView) baseView.findViewById(R.id.appinstall_headline));
		setPrice((TextView) baseView.findViewById(R.id.appinstall_price));
		setDescription((TextView) baseView.findViewById(R.id.appinstall_body));
		setCallToAction(baseView
				.findViewById(R.id.appinstall_call_to_action));
		setPublisher((TextView) baseView.findViewById(R.id.appinstall_publisher));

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
		super.onSuccess(campaignData);
		// A null response or an empty creative list leaves the views blank and does not report
		// onAdLoaded.
		if (campaignData != null && campaignData.getCreatives().size() > 0) {
			header.setText(campaignData.getCreatives().get(0).getTitle());
			description.setText(campaignData.getCreatives().get(0)
					.getDescription());
			publisher.setText(campaignData.getCreatives().get(0)
					.getPublisher());
			// Unlike the content ad, this one shows a price; the call-to-action text is not set
			// because callToAction is a plain View.
			price.setText(campaignData.getCreatives().get(0).getPrice());

			// The primary image fills the app icon and the secondary portrait image fills the
			// promo view.
			appIcon.setImageBitmap(campaignData.getCreatives().get(0)
					.getPrimaryImage());
			promoImage.setImageBitmap(campaignData.getCreatives().get(0)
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
	 * Redirect the urL from a success advertisement
	 */
	private void redirect() {
		// With no redirect URL a click is ignored and onAdOpened is not fired.
		if (getAdResponse().getRedirectURL() != null) {
			if (getAdEventListener() != null) {
				getAdEventListener().onAdOpened();
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(getAdResponse().getRedirectURL()));
			// NEW_TASK lets the browser start from a non-Activity context.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(browserIntent);
		}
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
		// The parent is called first so its state is set before the request can complete.
		super.loadAd(adRequest);

		new ServerRequestTask(getContext(), this).execute(adRequest.getServerRequest(getContext()));
	}

	/**
	 * Shows the details of the advertisement
	 */
	public void showDetails() {
		// Both views must already be set up by init(), or this throws on null.
		promoImage.setVisibility(View.VISIBLE);
		callToAction.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the details of the advertisement
	 */
	public void hideDetails() {
		promoImage.setVisibility(View.GONE);
		callToAction.setVisibility(View.GONE);
	}

	/**
	 * Sets the base layout view from a view ResourceID
	 * 
	 * @param baseViewId
	 *            The View to be used as base layout
	 */
	public void setBaseLayout(int baseViewId) {
		baseView = getLayoutInflater().inflate(baseViewId, null);
	}

	/**
	 * Sets the app icon
	 * 
	 * @param appIcon
	 *            The app icon
	 */
	public void setAppIcon(ImageView appIcon) {
		this.appIcon = appIcon;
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
	 * Sets the price
	 * 
	 * @param price
	 *            The price
	 */
	public void setPrice(TextView price) {
		this.price = price;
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
	 * Sets the call to action
	 * 
	 * @param callToAction
	 *            The call to action button
	 */
	public void setCallToAction(View callToAction) {
		this.callToAction = callToAction;
	}

	/**
	 * Sets the publisher
	 * 
	 * @param publisher
	 *            The publisher
	 */
	public void setPublisher(TextView publisher) {
		this.publisher = publisher;
	}
}
