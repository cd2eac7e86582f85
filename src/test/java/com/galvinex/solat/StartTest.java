package com.galvinex.solat;

import static org.junit.Assert.assertTrue;

import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.host.App;
import com.galvinex.solat.util.TimeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as the README's start command shows it: the guide first, the home tab later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final App app = new App();

    @Test
    public void firstStartGuidesThenLaterStartsOpenHomeWithTodaysTimes() {
        app.firstStartToHome(); // it checks the guide's screens on the way

        app.host.launch();
        app.host.run(2000);
        app.host.top(MainActivity.class);
        assertTrue(app.host.topFragment() instanceof HomeFragment);
        assertTrue(app.host.screen(), app.host.screen().contains(TimeUtil.formatTime12(PrayerTimesTest.value("subuh"))));
    }
}
