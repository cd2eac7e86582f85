/*
 * Lets the user pick one of three method names. Each click handler saves its fixed name to
 * mGeneralStorage, then next() moves on to the state and zone screen.
 */
package com.galvinex.solat.guide;

import android.content.Intent;
import android.view.View;

import com.galvinex.solat.R;
import com.galvinex.solat.common.BaseTitleBarActivity;

public class GuideMethodActivity extends BaseTitleBarActivity {
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_guide_method);
        hideTitleBar();
    }

    public void jakim(View view){
        mGeneralStorage.setMethod("JAKIM", false);
        next();
    }

    public void muis(View view){
        mGeneralStorage.setMethod("MUIS", false);
        next();
    }

    public void indo(View view){
        mGeneralStorage.setMethod("SIHAT", false);
        next();
    }

    /**
     * Finishing drops this screen from the back stack, so GuideStateZoneActivity.back() has to
     * reopen it.
     */
    private void next(){
        startActivity(new Intent(this, GuideStateZoneActivity.class));
        finish();
    }
}
