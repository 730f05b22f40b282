package c1x.lib.adhive.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.threads.ServerRequestTask;

/**
 * Banner Ad View represents the view in which a banner is placed. Banners support displaying ads continuously in a fixed rate of time. The frequency of refresh has to be set along with enabling the auto refresh of banner ads ALso the visibility of a loading indicator has to be set.
 * This can be done either via XML or via the java code
 */
public final class BannerAdView extends AdView
{

	/**
	 * The Image View displays the image on the screen
	 */
	private ImageView imageView;

	/**
	 * A runnable that runs on the UI thread used to do repetitive tasks in the main thread
	 */
	private Runnable runnable;

	/**
	 * The handler used to post the runnables on to the Main UI thread
	 */
	private Handler handler = new Handler();
	
	/**
	 * The base view that is used to inflate views onto
	 */
	private View mViewHolder;

	/**
	 * Constructor to instantiate the BannerAdView from Java code
	 * 
	 * @param context
	 */
	public BannerAdView(Context context)
	{
		super(context);
	}

	/**
	 * Constructor to instantiate the BannerAdView with the attributes provided in XML
	 * 
	 * @param context
	 * @param attrs
	 */
	public BannerAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Constructor to instantiate the BannerAdView with the attributes provided in XML and a default style
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BannerAdView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Reads the auto refresh, refresh interval and loading indicator settings passed in the XML
	 * 
	 * @param context
	 * @param attrs
	 */
	@Override
	protected void loadVariablesFromXML(Context context, AttributeSet attrs)
	{
		// Retrieve the set of attributes passed in teh xml
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerAdView);

		// Find the index properties passed in the xml
		final int N = a.getIndexCount();

		// Loop through teh attributes and apply each one that is set
		for (int i = 0; i < N; ++i)
		{
			int attr = a.getIndex(i);
			if (attr == R.styleable.BannerAdView_auto_refresh_interval)
			{
				// If the attribute is present but cannot be read, the interval defaults to 10000
				// ms.
				this.setAdUpdateFrequency(a.getInt(attr, 10000));
			}
			else if (attr == R.styleable.BannerAdView_auto_refresh)
			{
				this.setAdRotationEnabled(a.getBoolean(attr, false));
			}
			else if (attr == R.styleable.BannerAdView_show_loading_indicator)
			{
				this.setShowLoader(a.getBoolean(attr, false));
			}
		}
		// recycle the type array
		a.recycle();
	}

	@Override
	protected View init(LayoutInflater layoutInflater, ViewGroup container)
	{
		// The layout is inflated with no parent, so layout parameters from the root of the XML are
		// ignored until the view is added by the caller.
		mViewHolder = layoutInflater.inflate(R.layout.banner_layout, null);
		imageView = (ImageView) mViewHolder.findViewById(R.id.banner_image_container);
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getAdEventListener() != null)
				{
					// onAdOpened fires here and again inside redirect, so a single click can
					// report two openings when a redirect URL exists.
					getAdEventListener().onAdOpened();
				}
				redirect();
			}
		});
		return mViewHolder;
	}

	/**
	 * Used to load the ad to the respective ad view. Takes an AdRequest object that specifies the attributes of the user and starts fetching the ad from the server
	 * 
	 * @param adRequest
	 */
	@Override
	public void loadAd(final AdRequest adRequest)
	{
		
		super.loadAd(adRequest);
		// A new load replaces the refresh loop of an earlier one.
		if (runnable != null)
		{
			handler.removeCallbacks(runnable);
		}
		
		// If the rotation of ads is required we create a runnable that fires every interval of the time specified in the XML or via java code until the view is cleaned up
		if (isRotationEnabled())
		{
			runnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Each tick starts a new request and reschedules itself. It stops when clean
					// removes the callback, or when a further call to loadAd replaces it.
					new ServerRequestTask(getContext(), BannerAdView.this).execute(adRequest
							.getServerRequest(getContext()));
					handler.postDelayed(this, getAdUpdateFrequency());
				}
			};

			// A 1 ms delay makes the first fetch happen on the handler's thread almost
			// immediately.
			handler.postDelayed(runnable, 1);
		}
		else
		{
			new ServerRequestTask(getContext(), this).execute(adRequest.getServerRequest(getContext()));
		}
	}

	@Override
	protected void clean()
	{
		super.clean();
		if (runnable != null)
		{
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onAdFetching()
	{
	}

	@Override
	public void onSuccess(AdResponse data)
	{
		super.onSuccess(data);
		if (data != null)
		{
			if (getAdEventListener() != null)
			{
				getAdEventListener().onAdLoaded();
			}
			// Only the first creative is shown, and the image is left unchanged if that creative
			// has no primary image.
			if(data.getCreatives().size() > 0 && data.getCreatives().get(0).getPrimaryImage() != null)
			{
				imageView.setImageBitmap(data.getCreatives().get(0).getPrimaryImage());
			}
		}

	}

	@Override
	public void onFaliure()
	{
		super.onFaliure();
	}

	private void redirect()
	{
		// A click before the first successful response has nowhere to go.
		if (getAdResponse() != null && getAdResponse().getRedirectURL() != null)
		{
			if (getAdEventListener() != null)
			{
				getAdEventListener().onAdOpened();
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAdResponse().getRedirectURL()));
			// FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(browserIntent);
		}
	}
}
