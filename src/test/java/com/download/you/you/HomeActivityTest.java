/*
 * Builds HomeActivity from an explicit intent and runs pending main-thread work. It then checks
 * that the tab bar shows Home, Downloads and More in that order, and that the VPN switch is
 * hidden.
 */
package com.download.you.you;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import instagram.download.you.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeHasThreeTabsAndNoVpnSwitch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        String[] names = {"Home", "Downloads", "More"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            // Each tab uses a custom view, so its label is read from that view's tv_tab_name.
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
            assertEquals(names[i], name.getText().toString());
        }
        // GONE is required; an INVISIBLE switch would fail.
        assertEquals(View.GONE, a.findViewById(R.id.switch_vpn).getVisibility());
    }
}
