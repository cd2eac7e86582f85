package com.galvinex.solat;

import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.guide.GuideMethodActivity;
import com.galvinex.solat.home.HomeFragment;
import com.galvinex.solat.home.entity.PrayTimeEntity;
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
        app.host.launch();
        app.host.run(2000);
        app.host.top(LoginActivity.class);

        app.host.tap("Skip");
        app.host.answerPermissions(false);
        app.host.top(GuideMethodActivity.class);
        app.host.tap("JAKIM");
        app.host.run(1000);
        app.host.tap("Done");
        app.host.await(() -> app.host.topFragment() instanceof HomeFragment);

        app.host.launch();
        app.host.run(2000);
        app.host.top(MainActivity.class);
        assertTrue(app.host.topFragment() instanceof HomeFragment);
        PrayTimeEntity subuh = new Select().from(PrayTimeEntity.class)
                .where("cDate = ? and cKey = ?", TimeUtil.getCurrentDate(), "subuh").executeSingle();
        assertTrue(app.host.screen(), app.host.screen().contains(TimeUtil.formatTime12(subuh.value)));
    }
}
