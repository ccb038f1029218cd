/* Stand-in for BGABanner (not served here): a ViewPager that shows the views given to setData as
 * swipeable pages. It declares no custom XML attributes. */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends ViewPager {

    public BGABanner(Context context) {
        super(context);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the views as pages in list order, replacing any earlier pages. */
    public void setData(List<View> views) {
        List<View> pages = views == null ? new ArrayList<View>() : new ArrayList<View>(views);
        setAdapter(new ViewsAdapter(pages));
    }

    private static class ViewsAdapter extends PagerAdapter {
        private final List<View> views;

        ViewsAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
