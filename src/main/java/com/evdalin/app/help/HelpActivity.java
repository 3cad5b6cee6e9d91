/*
 * Shows two help pages in a swipeable pager with the action bar hidden. After the views are bound,
 * main inflates both page layouts into the pageview list and only then attaches pagerAdapter. The
 * adapter serves the pager straight from that list: it adds a page's view to the pager container
 * when the page is created and removes the same view when the page is destroyed.
 */
package com.evdalin.app.help;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    @ViewById
    ViewPager viewpager;

    /**
     * Pages in display order, filled by main before the adapter is attached, because getCount
     * reads its size as soon as the pager asks.
     */
    ArrayList<View> pageview;

    @AfterViews
    void main() {
        getActionBar().hide();

        LayoutInflater mLi = getLayoutInflater();
        View view1 = mLi.inflate(R.layout.help_item1, null);
        View view2 = mLi.inflate(R.layout.help_item2, null);

        pageview = new ArrayList<View>();
        pageview.add(view1);
        pageview.add(view2);

        viewpager.setAdapter(pagerAdapter);

    }

    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pageview.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough to match them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView(pageview.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageview.get(position));
            return pageview.get(position);
        }
    };
}
