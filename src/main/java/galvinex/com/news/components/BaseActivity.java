/*
 * Reports each of onStart, onStop, onResume and onPause to AnalysticsHelper after the superclass
 * call. Activities extending this class get these calls without code of their own.
 */
package galvinex.com.news.components;

import android.app.Activity;

import com.galvinex.solat.AnalysticsHelper;

/**
 * Analystics Base Activity
 */
public class BaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        AnalysticsHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalysticsHelper.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalysticsHelper.onPause(this);
    }
}
