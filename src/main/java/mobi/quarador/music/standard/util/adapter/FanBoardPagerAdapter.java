/*
 * Serves one StickerFragment per page. The page count comes from the fragments list, but the
 * fragments in that list are never returned.
 */
package mobi.quarador.music.standard.util.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import mobi.quarador.music.standard.util.sticker.StickerFragment;

public final class FanBoardPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // Page 0 gets an empty title and page p gets titles[p-1]; e.g. with titles [A, B], page 2
        // gets B and every page is told the total is 3.
        return StickerFragment.newInstance(position, position > 0 && position < titles.size() + 1 ? titles.get(position - 1) : "", titles.size() + 1);
    }

    public FanBoardPagerAdapter(FragmentManager sub, List<Fragment> fragment, List<String> stitle) {
        super(sub);
        fragments = fragment;
        titles = stitle;
    }

}
