/*
 * Pager adapter that shows each ArticonGrid's prebuilt view as a page, using the view itself as
 * the page key.
 */
package mobi.quarador.music.standard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.quarador.music.standard.articon.ArticonGrid;

final class ViewPagerAdapter
		extends PagerAdapter {
	/**
	 * Assigned from outside and must be non-null before the pager queries the adapter.
	 */
	List<ArticonGrid> items;

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = items.get(position).view;
		// A grid with no view adds nothing and yields a null key for that page.
		if (view != null) container.addView(view, 0);
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return object == view;
	}
}
