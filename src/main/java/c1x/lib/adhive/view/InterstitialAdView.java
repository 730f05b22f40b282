/*
 * Requests an interstitial ad from the ad server and, on success, passes the first creative's
 * fields to AdActivity as Intent extras; on failure it loads a Google interstitial as backfill and
 * shows it. loadAd runs a ServerRequestTask with this object as listener, and the task's results
 * come back through onSuccess, onAdFetching or onFaliure. Images travel as PNG byte arrays.
 * adEventListener may be null, and every call to it is guarded.
 */
package c1x.lib.adhive.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.threads.ServerRequestTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;

/**
 * This class represent the view for interstitial advertisements
 * 
 */
public final class InterstitialAdView implements ServerRequestListener {

	private Context context;
	private AdEventListener adEventListener;
	/**
	 * Created once in the constructor and reused each time onFaliure runs.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * The constructor
	 * 
	 * @param context
	 *            The current application context
	 */
	public InterstitialAdView(Context context) {
		super();
		this.context = context;

		mInterstitialAd = new InterstitialAd(context);
		// The backfill unit id is read once, when this view is built.
		mInterstitialAd.setAdUnitId(AdHiveApplication.getBackfillID());
	}

	/**
	 * Sets the instance of the AdEventListener class
	 * 
	 * @param adEventListener
	 *            The AdEventListener class instance
	 */
	public void setAdEventListener(AdEventListener adEventListener) {
		this.adEventListener = adEventListener;
	}

	/**
	 * Loads the advertisements based on the specified AdRequest, if the
	 * advertisement is a success, it is shown, if it fails the backfill ad is
	 * shown
	 * 
	 * @param request
	 *            The AdRequest object
	 */
	public void loadAd(AdRequest.Builder request) {
		// The builder passed in is changed in place, so these five sizes are part of the request
		// that build() produces.
		request.adSize(AdSize.T_1024x768);
		request.adSize(AdSize.T_768x1024);
		request.adSize(AdSize._640x360);
		request.adSize(AdSize._360x640);
		request.adSize(AdSize._NATIVE);

		// The request runs asynchronously, and its outcome arrives later through this object's
		// listener methods.
		new ServerRequestTask(context, this).execute(request.build().getServerRequest(context));
	}

	@Override
	public void onSuccess(AdResponse campaignData) {
		// A null response does nothing and notifies no listener; a non-null one needs at least one
		// creative, because index 0 is read directly.
		if (campaignData != null) {
			final Intent interstitialIntent = new Intent(context,
					AdActivity.class);
			// The format is sent as its enum ordinal, so the receiver must map it back using the
			// same enum order.
			interstitialIntent.putExtra("format", campaignData.getCreatives()
					.get(0).getAdFormat().ordinal());
			interstitialIntent.putExtra("responseBody", campaignData
					.getCreatives().get(0).getBody());
			interstitialIntent.putExtra("redirectURL",
					campaignData.getRedirectURL());

			interstitialIntent.putExtra("title", campaignData.getCreatives()
					.get(0).getTitle());

			interstitialIntent.putExtra("description", campaignData
					.getCreatives().get(0).getDescription());

			interstitialIntent.putExtra("publisher", campaignData.getCreatives()
					.get(0).getPublisher());

			interstitialIntent.putExtra("price", campaignData.getCreatives()
					.get(0).getPrice());

			interstitialIntent.putExtra("callToAction", campaignData
					.getCreatives().get(0).getCallToAction());

			// A missing image reaches the activity as an empty array, not as null.
			interstitialIntent.putExtra("primaryImage",
					getBitmapAsBytes(campaignData.getCreatives().get(0)
							.getPrimaryImage()));
			interstitialIntent.putExtra("secondaryPortraitImage",
					getBitmapAsBytes(campaignData.getCreatives().get(0)
							.getSecondaryPortraitImage()));
			interstitialIntent.putExtra("secondaryLandscapeImage",
					getBitmapAsBytes(campaignData.getCreatives().get(0)
							.getSecondaryLandscapeImage()));

			interstitialIntent.putExtra("videoURL", campaignData.getCreatives()
					.get(0).getVideoURL());

			// Starting an activity from a non-activity context, such as the application context,
			// needs FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity))
				interstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(interstitialIntent);
			if (adEventListener != null) {
				// This fires once the activity launch is requested, not when the ad is actually on
				// screen.
				adEventListener.onAdLoaded();
			}
		}
	}

	@Override
	public void onAdFetching() {
	}

	@Override
	public void onFaliure() {
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				if (adEventListener != null) {
					adEventListener.onMeidationLoaded();
				}
				// The backfill ad is shown as soon as it has loaded, with no separate show call
				// from the app.
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				if (adEventListener != null) {
					// Every load error is reported as the same Event.FALIURE, whatever the
					// errorCode.
					adEventListener.onMediationLoadFailed(Event.FALIURE);
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

				if (adEventListener != null) {
					adEventListener.onMediationOpened();
				}
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				if (adEventListener != null) {
					adEventListener.onMediationClosed();
				}
			}
		});
	}

	/**
	 * Extracts the raw byte array from the bitmap instance
	 * 
	 * @param imageInBitmap
	 *            The bitmap image object
	 * 
	 * @return The raw byte array of the image
	 */
	private byte[] getBitmapAsBytes(Bitmap imageInBitmap) {
		if (imageInBitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 100 for this format.
			imageInBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		} else {
			return new byte[0];
		}
	}
}
