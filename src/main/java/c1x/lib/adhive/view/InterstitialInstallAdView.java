package c1x.lib.adhive.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c1x.lib.adhive.R;

/**
 * This class represents the layout for install interstitial advertisements
 * 
 */
public final class InterstitialInstallAdView extends BaseInterstitialView {

	private View baseView;
	private TextView header;
	private TextView description;
	private TextView callToAction;
	private TextView publisher;
	private TextView price;
	private ImageView promoImage;
	private ImageView appIcon;

	/**
	 * The constructor
	 * 
	 * @param adActivity
	 *            The AdActivity instance
	 */
	public InterstitialInstallAdView(AdActivity adActivity) {
		super(adActivity);
	}

	/**
	 * Makes the inflation and the init of the layout
	 * 
	 * @param layoutInflater
	 *            The LayoutInflater of the activity
	 * 
	 * @return The inflated view
	 */
	@Override
	protected View initView(LayoutInflater layoutInflater) {
		baseView = layoutInflater.inflate(R.layout.interstitial_app_install,
				null);
		callToAction = (TextView) baseView
				.findViewById(R.id.interstitial_install_call_to_action);
		promoImage = (ImageView) baseView
				.findViewById(R.id.interstitial_install_promo);
		appIcon = (ImageView) baseView
				.findViewById(R.id.interstitial_install_app_icon);
		header = (TextView) baseView
				.findViewById(R.id.interstitial_install_headline);
		price = (TextView) baseView
				.findViewById(R.id.interstitial_install_price);
		description = (TextView) baseView
				.findViewById(R.id.interstitial_install_body);
		publisher = (TextView) baseView
				.findViewById(R.id.interstitial_install_publisher);

		return baseView;
	}

	/**
	 * Load the content of the advertisements by assigning the passed
	 * information to the views
	 * 
	 * @param header
	 *            The header of the advertisement
	 * 
	 * @param description
	 *            Thr description of the advertisement
	 * 
	 * @param publisher
	 *            The name of the publisher
	 * 
	 * @param price
	 *            The price if the advertisement if it was an app
	 * 
	 * @param callToAction
	 *            The call to action to be shown on the ad
	 * 
	 * @param appIcon
	 *            The thumbnail of the ad
	 * 
	 * @param promoImage
	 *            The thumbnail of the advertiser
	 * 
	 * @param redirectURL
	 *            The redirect URL when the callToAction is clicked
	 * 
	 * @param videoURL
	 *            The video URL of the ad. If there is no video then pass null
	 */
	@Override
	protected void loadAd(String header, String description,
			String publisher, String price, String callToAction,
			Bitmap appIcon, Bitmap promoImage, final String redirectURL,
			String videoURL) {
		this.header.setText(header);
		this.description.setText(description);
		this.publisher.setText(publisher);
		this.price.setText(price);
		this.callToAction.setText(callToAction);

		this.appIcon.setImageBitmap(appIcon);
		this.promoImage.setImageBitmap(promoImage);
		this.callToAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null redirect URL the button does nothing and the ad stays open.
				if (redirectURL != null) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(redirectURL));
					getContext().startActivity(browserIntent);
					getAdActivity().finish();
				}
			}
		});
	}

	/**
	 * This layout has nothing to clean before the activity is closed.
	 */
	@Override
	protected void clean() {
	}
}
