/*
 * Checks how AdBaseAdapter interleaves ad rows with the rows of a wrapped ArrayAdapter under
 * Robolectric. setUp builds a ten-item list, and each test wraps it and attaches the wrapper to a
 * ListView. shownItems then walks every row, asserting that ad rows are disabled with a null item
 * and collecting the text of the others. The first test also renders ad rows of each format and
 * waits with await until each view holds a response before reading its fields.
 */
package c1x.lib.adhive.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import c1x.lib.adhive.AdTestSupport;
import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.view.BannerAdView;
import c1x.lib.adhive.view.NativeContentAdView;
import c1x.lib.adhive.view.NativeInstallAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBaseAdapterTest extends AdTestSupport {

	private Activity activity;
	private ListView listView;
	/**
	 * Filled with "item 1" to "item 10" in setUp; both tests compare the rows read back against
	 * this exact list, so both order and count matter.
	 */
	private final List<String> strings = new ArrayList<String>();
	private ArrayAdapter<String> items;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(activity);
		// Ten items, so the counts asserted below follow from this bound: 10 + 2 with head and
		// tail ads, and 10 + 6 with one ad every third row.
		for (int i = 1; i <= 10; i++)
			strings.add("item " + i);
		items = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, strings);
	}

	/**
	 * Sets only the ad size; the size decides which creative comes back.
	 */
	private static AdRequest request(AdSize size) {
		return new AdRequest.Builder().adSize(size).build();
	}

	/** @return the wrapped items in the order the list shows them, checking the ad rows on the way */
	private List<String> shownItems(AdBaseAdapter adapter, List<Integer> adRows) {
		List<String> shown = new ArrayList<String>();
		for (int row = 0; row < adapter.getCount(); row++) {
			// Ad rows must be neither clickable nor backed by a wrapped item. Every other row is
			// rendered through the adapter and its TextView text read back, which proves that the
			// wrapped positions map in order.
			if (adRows.contains(row)) {
				assertFalse(adapter.isEnabled(row));
				assertEquals(null, adapter.getItem(row));
			} else {
				assertTrue(adapter.isEnabled(row));
				shown.add(((TextView) adapter.getView(row, null, listView)).getText().toString());
			}
		}
		return shown;
	}

	@Test
	public void headAndTailAdsLoadAroundEveryItem() throws Exception {
		AdBaseAdapter install = new AdBaseAdapter(activity, items, ADFormat.INSTALL, request(AdSize._NATIVE));
		listView.setAdapter(install);
		// With no frequency given, ads sit at row 0 and row 11, giving 12 rows for 10 items.
		assertEquals(12, install.getCount());
		assertEquals(strings, shownItems(install, List.of(0, 11)));

		NativeInstallAdView installAd = (NativeInstallAdView) install.getView(0, null, listView);
		NativeContentAdView contentAd = (NativeContentAdView) new AdBaseAdapter(activity, items,
				ADFormat.CONTENT, request(AdSize._300x250)).getView(11, null, listView);
		BannerAdView bannerAd = (BannerAdView) new AdBaseAdapter(activity, items, ADFormat.BANNER,
				request(AdSize._320x50)).getView(0, null, listView);
		// Ads load asynchronously, so the assertions below wait until all three views hold a
		// response.
		await(() -> installAd.getAdResponse() != null && contentAd.getAdResponse() != null
				&& bannerAd.getAdResponse() != null);
		assertEquals("Install Title", text(installAd, R.id.appinstall_headline));
		assertEquals("Content Title", text(contentAd, R.id.contentad_headline));
		assertEquals("Banner Title", bannerAd.getAdResponse().getCreatives().get(0).getTitle());
	}

	@Test
	public void frequencyShowsEveryItemOnceBetweenAds() {
		AdBaseAdapter adapter = new AdBaseAdapter(activity, items, ADFormat.BANNER, request(AdSize._320x50), 3);
		listView.setAdapter(adapter);

		// Frequency 3 puts ads at rows 0, 3, 6, 9, 12 and 15, with two items between each: rows 1,
		// 2, 4, 5, 7, 8, 10, 11, 13 and 14 hold the ten items, so the count is 16.
		assertEquals(16, adapter.getCount());
		assertEquals(strings, shownItems(adapter, List.of(0, 3, 6, 9, 12, 15)));
	}
}
