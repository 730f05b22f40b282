package c1x.lib.adhive.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import c1x.lib.adhive.R;

/**
 * Full-screen interstitial that builds its ad entirely from intent extras. The primaryImage extra
 * and the secondary image extra for the current orientation must both be present, because their
 * byte arrays are read without a null check.
 */
public final class AdActivity extends Activity
{

	protected final String mimeType = "text/html";
	protected final String encoding = "UTF-8";
	private FrameLayout frameLayout;
	private InterstitialInstallAdView interstitialInstallAdView;
	private InterstitialContentAdView interstitialContentAdView;
	private ImageView imageView;
	private byte[] byteArray;
	private Bitmap primary;
	private Bitmap secondary;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.interstitial_layout);
		// Assign the close button of the layout to a button on the screen and if pressed finishes the activity
		findViewById(R.id.interstitial_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Creates instances of the ad views
		interstitialInstallAdView = new InterstitialInstallAdView(this);
		interstitialContentAdView = new InterstitialContentAdView(this);

		// Initialize the image view and frame layout
		imageView = (ImageView) findViewById(R.id.interstitial_banner_ad);
		frameLayout = (FrameLayout) findViewById(R.id.interstitial_layout_container);

		// Set OnClickListener for the view so that we can redirect when the user clicks on the view
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// redirect the user only if redirection URL is initialized
				if (getIntent().getStringExtra("redirectURL") != null)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(
							"redirectURL")));
					startActivity(browserIntent);
					finish();

				}
			}
		});

		byteArray = getIntent().getByteArrayExtra("primaryImage");
		primary = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		// Only the secondary image matching the orientation at creation time is decoded. After a
		// rotation the activity is recreated by default and this choice runs again.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			byteArray = getIntent().getByteArrayExtra("secondaryPortraitImage");
			secondary = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
		else
		{
			byteArray = getIntent().getByteArrayExtra("secondaryLandscapeImage");
			secondary = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
		
		// Initialize the respective views given the format
		switch (getIntent().getIntExtra("format", 0))
		{
		// Install ad: load the ad into the install view
		case 0:
			interstitialInstallAdView.loadAd(getIntent().getStringExtra("title"), getIntent().getStringExtra(
					"description"), getIntent().getStringExtra("publisher"), getIntent().getStringExtra(
					"price"), getIntent().getStringExtra("callToAction"), primary, secondary, getIntent().getStringExtra(
					"redirectURL"), getIntent().getStringExtra("videoURL"));
			frameLayout.addView(interstitialInstallAdView.getBaseView());
			break;

		// Content ad: load the ad into the content view
		case 1:
			interstitialContentAdView.loadAd(getIntent().getStringExtra("title"), getIntent().getStringExtra(
					"description"), getIntent().getStringExtra("publisher"), getIntent().getStringExtra(
					"price"), getIntent().getStringExtra("callToAction"), primary, secondary, getIntent().getStringExtra(
					"redirectURL"), getIntent().getStringExtra("videoURL"));
			frameLayout.addView(interstitialContentAdView.getBaseView());
			break;

		// Image only: show the primary image in place of the layout container
		case 2:
			frameLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(primary);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cleans up the respective views
		interstitialContentAdView.clean();
		interstitialInstallAdView.clean();
	}
}
