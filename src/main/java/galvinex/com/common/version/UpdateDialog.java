/*
 * Full-screen update prompt built from the dialog_update layout. Its image, title, subtitle and
 * button listener are filled in by chained setters that each return the dialog. The button
 * listener is the only action it wires up; whether it can be dismissed is left to the caller's
 * setCancelable.
 */
package galvinex.com.common.version;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvinex.com.common.R;

public class UpdateDialog extends Dialog {


    public UpdateDialog(Context context, int themeResId) {
        // The layout is set here, before any setter, because every setter finds its view with
        // findViewById.
        super(context, themeResId);
        setContentView(R.layout.dialog_update);
        findViewById(R.id.update_img);
    }

    public UpdateDialog setImage(@DrawableRes int icon) {
        ((ImageView) findViewById(R.id.update_img)).setImageResource(icon);
        return this;
    }

    public UpdateDialog setUpdateTitle(@StringRes int title) {
        ((TextView) findViewById(R.id.update_title)).setText(title);
        return this;
    }

    public UpdateDialog setUpdateSubtitle(@StringRes int sub) {
        ((TextView) findViewById(R.id.update_subtitle)).setText(sub);
        return this;
    }

    public UpdateDialog setOnUpdateClickListener(View.OnClickListener onClickListener) {
        findViewById(R.id.update_btn).setOnClickListener(onClickListener);
        return this;
    }
}
