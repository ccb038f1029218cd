package twitter.download.core.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base tabbed screen: the fragments from addFragment fill a ViewPager in the order added, and the
 * TabLayout shows one buildTabView per fragment. Each later tab switch, by the user or by
 * setCurrentItem, calls onSwitch with the count of switches so far.
 */
public abstract class BaseMainActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    /**
     * The pager holding the fragments; set in onCreate.
     */
    protected ViewPager viewPager;

    private int switchTimes;

    /**
     * Layout set as the content view; it holds the pager and the tab layout.
     */
    public abstract int layoutResourceId();

    public abstract int viewpagerId();

    public abstract int tabLayoutId();

    /**
     * Reads the starting intent; runs before addFragment.
     */
    public abstract void dealIntent();

    /**
     * Adds the pages; the order of the adds is the order of the tabs.
     */
    public abstract void addFragment(List<Fragment> fragments);

    /**
     * The custom view of the tab for the given page.
     */
    public abstract View buildTabView(Fragment fragment);

    /**
     * Called on every tab switch with the number of switches so far, starting at 1.
     */
    public abstract void onSwitch(int times);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResourceId());
        dealIntent();
        List<Fragment> fragments = new ArrayList<>();
        addFragment(fragments);

        viewPager = findViewById(viewpagerId());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Keeps every page alive, so no fragment is destroyed while switching.
        viewPager.setOffscreenPageLimit(fragments.size());

        TabLayout tabLayout = findViewById(tabLayoutId());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(buildTabView(fragments.get(i)));
            }
        }
        // Added after setup, so the initial selection of tab 0 is not counted.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTimes++;
                onSwitch(switchTimes);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
