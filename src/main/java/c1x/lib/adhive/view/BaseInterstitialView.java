package c1x.lib.adhive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base for views shown inside AdActivity. The constructor calls the abstract initView, so subclass
 * fields are not yet initialized when initView runs, and initView must rely only on its inflater
 * argument.
 */
public abstract class BaseInterstitialView
{

	/**
	 * Context of the provided Activity
	 * 
	 * TODO: Make this a weak reference instead a strong reference
	 */
	private Context context;


	/**
	 * The base view on which we inflate the content on to the layout
	 */
	private View baseView;

	/**
	 * A regular layout inflater thats used to retrieve the content view and then used to inflate the corresponding content from XML
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * The activity that hosts the interstitial
	 */
	private AdActivity adActivity;

	/**
	 * Constructor to the basic view, which takes in the hosting activity which in turn is used to inflate the view
	 * 
	 * @param adActivity
	 */
	public BaseInterstitialView(AdActivity adActivity)
	{
		this.adActivity = adActivity;
		// The activity is held strongly both here and as adActivity. An instance that outlives the
		// activity keeps it in memory.
		this.context = adActivity;
		// Retrieve a plain inflater
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Create the basic view
		baseView = initView(layoutInflater);
	}

	/**
	 * Used to initialize the view from XML, should be implemented by the child incase of a custom Ad Layout
	 * 
	 * @param layoutInflater
	 * @return
	 */
	protected abstract View initView(LayoutInflater layoutInflater);

	/**
	 * Loads the an ad with the corresponding parameters
	 * 
	 * @param title
	 * @param description
	 * @param publisher
	 * @param price
	 * @param callToAction
	 * @param primary
	 * @param secondary
	 * @param redirectURL
	 * @param videoURL
	 */
	protected abstract void loadAd(String title, String description, String publisher, String price,
			String callToAction, Bitmap primary, Bitmap secondary, String redirectURL, String videoURL);

	/**
	 * Called from AdActivity.onPause on every pause, so an implementation must tolerate repeated
	 * calls.
	 */
	protected abstract void clean();

	/**
	 * Get the context
	 * 
	 * @return {@link Context}
	 */
	public Context getContext()
	{
		return context;
	}

	public View getBaseView()
	{
		return baseView;
	}

	public AdActivity getAdActivity()
	{
		return adActivity;
	}

}
