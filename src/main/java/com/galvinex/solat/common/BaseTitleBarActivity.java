/*
 * Wraps each subclass layout below a title TextView in a vertical LinearLayout, and offers shared
 * helpers: storage, full-screen mode, closing, debug logging and one reusable progress dialog.
 * onCreate makes the storage and then calls the abstract setContentView(), which subclasses answer
 * by calling setContentView(int). The title bar exists only after that call.
 */
package com.galvinex.solat.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.Collection;

/**
 * Activity whose layout sits below a title bar that shows the activity title or setTitleText.
 */
public abstract class BaseTitleBarActivity extends FragmentActivity {
    protected GeneralStorage mGeneralStorage;
    protected ProgressDialog dialog;
    private TextView mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView(), which may already read the storage.
        mGeneralStorage = new GeneralStorage(this);
        setContentView();
    }

    /**
     * Sets the layout with setContentView(int).
     */
    protected abstract void setContentView();

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated against root with attachToRoot false so it gets LinearLayout params, then added
        // first so it sits on top.
        mTitleBar = (TextView) getLayoutInflater().inflate(R.layout.layout_title_bar_title, root, false);
        mTitleBar.setText(getTitle());
        root.addView(mTitleBar);
        // Passing root attaches the page layout below the title bar.
        getLayoutInflater().inflate(layoutResID, root);
        super.setContentView(root);
    }

    public void setTitleText(String text) {
        // mTitleBar is set only in setContentView(int), so this and hideTitleBar must come after
        // it.
        mTitleBar.setText(text);
    }

    public void hideTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }

    public void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Target of android:onClick="close" in the layouts.
     */
    public void close(View view) {
        finish();
    }

    public void log(String text) {
        Log.d(getClass().getSimpleName(), text);
    }

    /**
     * Cancelling the dialog finishes the activity, as in BaseFragment.
     */
    protected void showProgressBar() {
        // The dialog is built on the first call and only shown again later, keeping the same
        // cancel listener.
        if (dialog == null)
            dialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
        else {
            dialog.show();
        }
    }

    protected void hideProgressBar() {
        // Skipped once the activity is finishing, e.g. after a cancel has called finish.
        if (dialog != null && !isFinishing())
            dialog.dismiss();
    }

    protected void hideProgressBar(Collection<?> result) {
        // A null or empty result leaves the dialog showing; only a collection with items hides it.
        if (result != null && !result.isEmpty()) {
            hideProgressBar();
        }
    }
}
