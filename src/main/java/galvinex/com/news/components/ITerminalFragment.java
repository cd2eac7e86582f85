/*
 * Gives fragments one progress dialog, built with the loading title on the first show and reused
 * afterwards; dismissing before any show does nothing.
 */
package galvinex.com.news.components;

import android.app.ProgressDialog;

import com.galvinex.solat.common.fragment.BaseFragment;

import galvinex.com.news.R;

public class ITerminalFragment extends BaseFragment {
    private ProgressDialog pDialog;
    
    protected void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setTitle(R.string.loading);
        }

        pDialog.show();
    }

    protected void dismissProgressDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    
}
