package com.QUAVORIO.hitra1ka.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The dashboard's pages: views[i] is shown under the tab titles[i].
 */
public class DashboardPagerAdapter extends PagerAdapter {

    Context ctx;
    String[] titles;
    View[] views;

    public DashboardPagerAdapter(Context ctx, String[] titles, View[] views) {
        this.ctx = ctx;
        this.titles = titles;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = views[position];
        // A page kept from an earlier adapter is taken out of its old parent first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
