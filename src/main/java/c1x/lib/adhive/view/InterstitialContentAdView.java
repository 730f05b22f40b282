package c1x.lib.adhive.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import c1x.lib.adhive.R;

/**
 * This class represents the layout for content interstitial advertisements
 */

public final class InterstitialContentAdView extends BaseInterstitialView {

	private View baseView;
	private TextView header;
	private TextView description;
	private TextView callToAction;
	private TextView advertiserName;
	private ImageView promoImage;
	private ImageView advertiserLogo;
	private VideoView videoPlayer;

	/**
	 * The constructor
	 * 
	 * @param adActivity
	 *            The AdActivity instance
	 */
	public InterstitialContentAdView(AdActivity adActivity) {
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
		baseView = layoutInflater.inflate(R.layout.interstitial_content
				, null);
		callToAction = (TextView) baseView
				.findViewById(R.id.interstitial_contentad_call_to_action);
		promoImage = (ImageView) baseView
				.findViewById(R.id.interstitial_contentad_image);
		advertiserLogo = (ImageView) baseView
				.findViewById(R.id.interstitial_contentad_logo);
		header = (TextView) baseView
				.findViewById(R.id.interstitial_contentad_headline);
		description = (TextView) baseView
				.findViewById(R.id.interstitial_contentad_body);
		advertiserName = (TextView) baseView
				.findViewById(R.id.interstitial_contentad_advertiser);
		videoPlayer = (VideoView) baseView
				.findViewById(R.id.interstitial_contentad_video);
		// Returning false lets the platform show its default error dialog and then call the
		// completion listener.
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		// When playback ends or fails, the video is hidden so the image and text beneath it stay
		// visible.
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				videoPlayer.setVisibility(View.GONE);
			}
		});
		// Alpha is set to 1 only once the video is prepared; playback then starts on its own
		// without a separate play call.
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPlayer.setAlpha(1);
				videoPlayer.start();
			}
		});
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
	 * @param primary
	 *            The promo image of the ad
	 * 
	 * @param secondary
	 *            The logo of the advertiser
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
			Bitmap primary, Bitmap secondary, final String redirectURL,
			String videoURL) {
		this.header.setText(header);
		this.description.setText(description);
		advertiserName.setText(publisher);
		this.callToAction.setText(callToAction);

		// With a null URL the video view is never given a source, so it never prepares or plays.
		if (videoURL != null) {
			videoPlayer.setVideoURI(Uri.parse(videoURL));
		}

		promoImage.setImageBitmap(primary);
		advertiserLogo.setImageBitmap(secondary);
		this.callToAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (redirectURL != null) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(redirectURL));
					// The ad activity closes only after the browser has been started, and only
					// when there is a redirect URL.
					getContext().startActivity(browserIntent);
					getAdActivity().finish();
				}
			}
		});
	}

	/**
	 * Cleans the video view before activity is closed.
	 */
	@Override
	protected void clean() {
		// Playback is stopped only while a video is playing; a view that never prepared needs
		// nothing released.
		if (videoPlayer.isPlaying()) {
			videoPlayer.stopPlayback();
		}
	}
}
