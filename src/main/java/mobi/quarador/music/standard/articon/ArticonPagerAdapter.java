/*
 * Serves the ready-built view of each ArticonGrid as a ViewPager page, one page per grid in list
 * order. Views are attached to and detached from the container, never created here, and each
 * page's key object is its view.
 */
package mobi.quarador.music.standard.articon;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ArticonPagerAdapter extends PagerAdapter {
    List<ArticonGrid> pages;
    
    ArticonPagerAdapter(List<ArticonGrid> articonGridPages) {
        this.pages = articonGridPages;
    }
    
    @Override
    public final int getCount() {
        return pages.size();
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View v = pages.get(position).view;
        // A grid whose inflation failed has a null view, which is not added and is returned as the
        // page key.
        if(v!=null) {
            container.addView(v, 0);
        }
        return v;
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
