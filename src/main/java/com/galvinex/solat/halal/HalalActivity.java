/*
 * Shows the activity_halal layout with no further setup; unlike the guide screens, it never calls
 * hideTitleBar.
 */
package com.galvinex.solat.halal;

import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseTitleBarActivity;

public class HalalActivity extends BaseTitleBarActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_halal);
    }
}
