/*
 * Shows a full-screen translucent dialog that fetches one ad and reveals the matching banner,
 * install or content view from a shared layout. displayAd builds the request and runs
 * ServerRequestTask with this dialog as its listener. onSuccess picks the child view by the first
 * creative's format, while onFaliure falls back to the banner view with the stored request. The
 * child views report back through the AdEventListener methods, which show or dismiss the dialog
 * and pass each event to the optional outer listener. With wait-before-close set, a countdown
 * hides the close button until it finishes.
 */
package c1x.lib.adhive.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.threads.ServerRequestTask;
import c1x.lib.adhive.util.NetworkUtil;

public final class PopupAdView extends Dialog implements AdEventListener, ServerRequestListener {

	/**
	 * Used when timeout is zero or negative, so the single-argument constructor (timeout 0) gets a
	 * 5000 ms countdown ticking every 1000 ms.
	 */
	private final long DEFAULT_TIMEOUT = 5000;
	private NativeInstallAdView nativeInstallAdView;
	private NativeContentAdView nativeContentAdView;
	private BannerAdView bannerAdView;
	private NetworkUtil networkUtil;
	private AdEventListener adEventListener;
	private boolean isWaitBeforeClosable;
	private long timeout;
	private TextView skipWaitTimerText;
	private ImageButton closeButton;
	private int screenWidth;
	private int screenHeight;
	private LayoutInflater layoutInflater;
	private View mViewHolder;
	private AdRequest adRequest;
	private CountDownTimer countDownTimer;
	private Context context;

	public PopupAdView(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		isWaitBeforeClosable = false;
		timeout = 0;
		init(context);
	}

	public PopupAdView(Context context, boolean isWait, long timeout) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		isWaitBeforeClosable = isWait;
		this.timeout = timeout;
		init(context);
	}

	/**
	 * The countdown is built here from timeout, so both constructors set timeout before calling
	 * init.
	 */
	private void init(Context context) {
		networkUtil = new NetworkUtil(context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		countDownTimer = new CountDownTimer((timeout > 0) ? timeout
				: DEFAULT_TIMEOUT, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division rounds down, so 4300 ms remaining shows "Skip Ad in 4sec.".
				skipWaitTimerText.setText("Skip Ad in "
						+ (millisUntilFinished / 1000) + "sec.");
			}

			@Override
			public void onFinish() {
				closeButton.setVisibility(View.VISIBLE);
				skipWaitTimerText.setVisibility(View.GONE);
			}
		};
		// Back presses and outside touches cannot close the popup; only the close button or the
		// event handlers below dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(initLayout(layoutInflater));
	}

	private View initLayout(LayoutInflater layoutInflater) {
		mViewHolder = layoutInflater.inflate(R.layout.popup_base_layout, null);
		nativeInstallAdView = (NativeInstallAdView) mViewHolder
				.findViewById(R.id.popup_native_install);
		nativeContentAdView = (NativeContentAdView) mViewHolder
				.findViewById(R.id.popup_native_content);
		bannerAdView = (BannerAdView) mViewHolder
				.findViewById(R.id.popup_banner_ad);
		closeButton = (ImageButton) mViewHolder
				.findViewById(R.id.popup_close_button);
		skipWaitTimerText = (TextView) mViewHolder
				.findViewById(R.id.popup_dismiss_timer_text);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Registering this dialog on every child routes their load, open and mediation events
		// through the handlers below.
		nativeInstallAdView.setAdEventListener(this);
		nativeContentAdView.setAdEventListener(this);
		bannerAdView.setAdEventListener(this);
		return mViewHolder;
	}

	public void displayAd(AdRequest.Builder mBuilder) {
		mBuilder.adSize(AdSize._300x250);
		mBuilder.adSize(AdSize._NATIVE);
		adRequest = mBuilder.build();
		// Without a network the popup is never shown, and the outer listener gets onAdClosed so
		// the caller still learns the ad is finished.
		if (networkUtil.isNetworkAvailable()) {
			new ServerRequestTask(context, this).execute(adRequest
					.getServerRequest(context));
		} else {
			dismiss();
			if (adEventListener != null)
				adEventListener.onAdClosed();
		}
	}

	@Override
	public void onAdLoaded() {
		show();
		if (adEventListener != null)
			adEventListener.onAdLoaded();
		// The close button stays hidden until the countdown's onFinish makes it visible again.
		if (isWaitBeforeClosable) {
			closeButton.setVisibility(View.GONE);
			skipWaitTimerText.setVisibility(View.VISIBLE);
			countDownTimer.start();
		}
	}

	@Override
	public void onAdOpened() {
		// Stopping the timer keeps onFinish from touching views after dismissal; the outer
		// listener sees opened followed at once by closed, because the popup closes itself.
		countDownTimer.cancel();
		if (adEventListener != null) {
			adEventListener.onAdOpened();
			adEventListener.onAdClosed();
		}
		dismiss();
	}

	@Override
	public void onAdClosed() {
		if (adEventListener != null)
			adEventListener.onAdClosed();
	}

	@Override
	public void onAdLoadFailed(Event errorCode) {
		// Unlike a mediation failure, a plain load failure is only forwarded and does not dismiss
		// the dialog.
		if (adEventListener != null)
			adEventListener.onAdLoadFailed(errorCode);

	}

	@Override
	public void onMediationOpened() {
		countDownTimer.cancel();
		if (adEventListener != null) {
			adEventListener.onMediationOpened();
			adEventListener.onMediationClosed();
		}
		dismiss();
	}

	@Override
	public void onMeidationLoaded() {
		show();
		if (adEventListener != null)
			adEventListener.onMeidationLoaded();
		// Same wait handling as onAdLoaded: close button hidden, skip text shown, countdown
		// started.
		if (isWaitBeforeClosable) {
			closeButton.setVisibility(View.GONE);
			skipWaitTimerText.setVisibility(View.VISIBLE);
			countDownTimer.start();
		}

	}

	@Override
	public void onMediationClosed() {
		if (adEventListener != null)
			adEventListener.onMediationClosed();

	}

	@Override
	public void onMediationLoadFailed(Event event) {
		// A failed mediation load ends the popup: the timer stops, the failure is forwarded, then
		// the dialog is dismissed.
		countDownTimer.cancel();
		if (adEventListener != null)
			adEventListener.onMediationLoadFailed(event);
		dismiss();
	}

	@Override
	public void onAdFetching() {
	}

	@Override
	public void onSuccess(AdResponse campaign) {
		if (campaign != null) {
			// Only the first creative decides the view; an empty creatives list makes get(0)
			// throw. Each known format sizes the window to full width and half the height, e.g.
			// 1920 px tall gives 960.
			switch (campaign.getCreatives().get(0).getAdFormat()) {
			case BANNER:
				bannerAdView.setVisibility(View.VISIBLE);
				bannerAdView.onSuccess(campaign);
				getWindow().setLayout(screenWidth, screenHeight / 2);
				break;
			case INSTALL:
				nativeInstallAdView.setVisibility(View.VISIBLE);
				nativeInstallAdView.onSuccess(campaign);
				nativeInstallAdView.showDetails();
				getWindow().setLayout(screenWidth, screenHeight / 2);
				break;
			case CONTENT:
				nativeContentAdView.setVisibility(View.VISIBLE);
				nativeContentAdView.onSuccess(campaign);
				getWindow().setLayout(screenWidth, screenHeight / 2);
				break;
			// An unrecognised format reveals no child view but still reports onAdLoaded below.
			default:
				break;
			}
			if (adEventListener != null)
				adEventListener.onAdLoaded();
		}

	}

	public void setAdEventListener(AdEventListener listener) {
		adEventListener = listener;
	}

	@Override
	public void onFaliure() {
		bannerAdView.setAdRequest(adRequest);
		bannerAdView.setVisibility(View.VISIBLE);
		bannerAdView.onFaliure();
		// 350 dp converted to pixels, e.g. a display density of 3.0 gives a 1050 px tall window.
		getWindow().setLayout(
				screenWidth,
				(int) (350 * getContext().getResources().getDisplayMetrics().density));
	}
}
