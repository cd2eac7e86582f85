/*
 * Passes share text straight on to CommonUtils.share with the given context.
 */
package common;

import android.content.Context;

import com.galvinex.solat.util.CommonUtils;

public class ShareManager {

    public static void showShareDialog(Context context, String text) {
        CommonUtils.share(context, text);
    }
}
