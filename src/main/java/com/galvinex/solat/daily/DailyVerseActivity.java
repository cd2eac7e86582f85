/*
 * Deprecated title-bar activity whose setContentView override sets no layout.
 */
package com.galvinex.solat.daily;

import com.galvinex.solat.common.BaseTitleBarActivity;

@Deprecated
public class DailyVerseActivity extends BaseTitleBarActivity {

    @Override
    protected void setContentView() {

    }

}
