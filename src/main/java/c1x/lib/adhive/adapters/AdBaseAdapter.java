package c1x.lib.adhive.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.util.NetworkUtil;
import c1x.lib.adhive.view.BannerAdView;
import c1x.lib.adhive.view.NativeContentAdView;
import c1x.lib.adhive.view.NativeInstallAdView;

public final class AdBaseAdapter extends BaseAdapter {

	private ADFormat type;
	private Context context;
	private BaseAdapter delegate;
	private NetworkUtil networkUtil;
	private int adFrequency;
	private AdRequest adRequest;

	public AdBaseAdapter(Context context, BaseAdapter delegate, ADFormat type,
			AdRequest adRequest) {
		this.context = context;
		this.networkUtil = new NetworkUtil(context);
		this.delegate = delegate;
		// -1 is the sentinel for no frequency, meaning one ad at the head and one at the tail of
		// the list.
		this.adFrequency = -1;
		this.type = type;
		this.adRequest=adRequest;
	}

	public AdBaseAdapter(Context context, BaseAdapter delegate, ADFormat type,
			AdRequest adRequest, int adFrequency) {
		this.context = context;
		this.networkUtil = new NetworkUtil(context);
		this.delegate = delegate;
		// adFrequency must be above 1, because isItemAnAd takes a modulo by it and getCount divides
		// by adFrequency - 1.
		this.adFrequency = adFrequency;
		this.type = type;
		this.adRequest=adRequest;
	}

	@Override
	public int getCount() {
		// Two extra rows are the head ad and the tail ad.
		if (adFrequency == -1)
			return delegate.getCount() + 2;
		// Every run of adFrequency - 1 items follows an ad, and the row after the last item is an ad
		// when it falls on a multiple of the frequency. For example, 10 items at frequency 3 give
		// 16 rows with ads at 0, 3, 6, 9, 12 and 15.
		return delegate.getCount() + delegate.getCount() / (adFrequency - 1) + 1;
	}

	@Override
	public Object getItem(int position) {
		if (isItemAnAd(position)) {
			return null;
		} else {
			return delegate.getItem(getOffsetPosition(position));
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The extra view type, numbered delegate.getViewTypeCount(), is reserved for ad rows.
		return delegate.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (isItemAnAd(position)) {
			return delegate.getViewTypeCount();
		} else {
			return delegate.getItemViewType(getOffsetPosition(position));
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isItemAnAd(position)) {
			return false;
		} else {
			return delegate.isEnabled(getOffsetPosition(position));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isItemAnAd(position)) {
			if (networkUtil.isNetworkAvailable()) {
				if (type == ADFormat.INSTALL) {
					// Ad rows have their own view type, so a recycled ViewGroup here is an ad view
					// and is returned unchanged without reloading.
					if (convertView instanceof ViewGroup) {
						return convertView;
					}
					NativeInstallAdView adView = new NativeInstallAdView(context);
					adView.loadAd(adRequest);
					return adView;
				} else if (type == ADFormat.CONTENT) {
					if (convertView instanceof ViewGroup) {
						return convertView;
					}
					NativeContentAdView adView = new NativeContentAdView(
							context);
					adView.loadAd(adRequest);
					return adView;
				} else if (type == ADFormat.BANNER) {
					if (convertView instanceof ViewGroup) {
						return convertView;
					}
					BannerAdView adView = new BannerAdView(context);
					// The height is the first requested ad size's height plus 10, converted from
					// dp to pixels. For example, 50 at density 2.0 gives 120 px.
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) ((adRequest.getAdSizes().get(0).getHeight() + 10) * context
									.getResources().getDisplayMetrics().density));
					adView.setLayoutParams(params);
					adView.loadAd(adRequest);
					return adView;
				}
				// A plain empty View stands in when the format is unknown or the network is down.
				return new View(context);
			}
			return new View(context);
		} else {
			return delegate.getView(getOffsetPosition(position), convertView,
					parent);
		}
	}

	/**
	 * Returns true if the given position maps to an ad item, false otherwise.
	 *
	 * @param position
	 *            position of the item
	 *
	 * @return true if this position holds an ad, false otherwise
	 */
	private boolean isItemAnAd(final int position) {
		if (adFrequency == -1) {
			return position == 0 || position == getCount() - 1;
		}
		// Position 0 is always an ad in this mode.
		return position % adFrequency == 0;
	}

	/**
	 * Returns a position offset such that it discounts the space taken up by
	 * items that are not made from the wrapped adapter.
	 *
	 * @param position
	 *            position of the item in this adapter
	 *
	 * @return offset position in the wrapped adapter
	 */
	private int getOffsetPosition(final int position) {
		if (adFrequency == -1) {
			// This skips the head ad.
			return position - 1;
		}
		// Integer division happens before Math.ceil, so ceil has no effect. For example, frequency
		// 3 and position 4 give 4 - 1 - 1 = 2.
		return position - (int) Math.ceil(position / adFrequency) - 1;
	}

}
