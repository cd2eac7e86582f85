/*
 * Builds a seek bar that scales text for an ITextChange target. The bar starts at the stored
 * scale, and each move sends the new scale to the target. Releasing the bar stores the last scale
 * and reports an analytics event. getView inflates the layout and finds the bar before wiring it.
 */
package com.galvinex.solat.menus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galvinex.solat.AnalysticsHelper;
import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.news.detail.scaleable.ITextChange;

public class TextSizeChangeView {

	private ITextChange textChange;
	private Context context;
	private SeekBar textSizePb;
	private GeneralStorage mGeneralStorage;

	public TextSizeChangeView(Context context, ITextChange textChange) {
		this.context = context;
		this.textChange = textChange;

		mGeneralStorage = new GeneralStorage(context);
	}

	private void initTextChangeView() {
		float scale = mGeneralStorage.getTextSizeChange();
		// The progress is set before the listener is attached, so restoring it does not call the
		// target.
		textSizePb.setProgress(getProgressFromScale(scale));
		textSizePb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Starts at the restored scale, so a touch released without movement keeps it.
			private float textSizeChange = scale;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textSizeChange = getScaleFromSeekbar(progress);
				textChange.onTextSizeChange(textSizeChange);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mGeneralStorage.setTextSizeChange(textSizeChange);
				AnalysticsHelper.report(seekBar.getContext(), "WidgetTextSizeChanged");
			}
		});
	}

	private float getScaleFromSeekbar(float progress) {
		int maxValue = textSizePb.getMax();
		// Progress at half the maximum gives scale 1; with a maximum of 100, progress 100 gives
		// 1.25 and progress 0 gives 0.75.
		return 1 + 0.005F * (progress - maxValue / 2);
	}

	private int getProgressFromScale(float scale) {
		int maxValue = textSizePb.getMax();
		// This reverses the mapping above, since 200 is 1 / 0.005; with a maximum of 100, scale
		// 1.1 gives 50 + 20 = 70.
		return (int) (maxValue / 2 + (scale - 1) * 200);
	}


	public View getView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.menu_component_text_size, parent, false);
		textSizePb = (SeekBar) view.findViewById(R.id.bottom_menu_text_size_pb);
		initTextChangeView();
		return view;
	}
}
