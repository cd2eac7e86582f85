package com.galvinex.solat;

import com.galvinex.solat.account.LoginActivity;
import com.galvinex.solat.host.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final App app = new App();

    @Test
    public void firstStartShowsTheGuide() {
        app.host.launch();
        System.out.println(app.host.screen());
        app.host.run(2000);
        System.out.println(app.host.screen());
        app.host.top(LoginActivity.class);
    }
}
