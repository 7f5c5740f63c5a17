package com.welvador.blureditor.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvador.blureditor.IBlurrController;
import com.welvador.blureditor.R;
import com.welvador.blureditor.Utils.DialogUtility;
import com.welvador.blureditor.Utils.Utils;

/**
 * Control panel of the brush blur editor. Every control forwards to the host activity, which must
 * implement IBlurrController.
 */
public class BlurrControllerFragment extends Fragment implements View.OnClickListener,
		DialogUtility.IOnAlertBoxClickCallback {
	int mInitialOpacityProgress;
	Utils util;
	private AdView adView;
	AdRequest adRequest;

	SeekBar mOpacitySeekBar;

	IBlurrController mBlurrController;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the host lacks IBlurrController.
		mBlurrController = (IBlurrController) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blurr_controller_layout,
				container, false);
		util = new Utils();
		// Offline, setupView is skipped, so the controls have no listeners and adView stays null.
		if (util.isConnectingToInternet(getActivity())) {
			setupView(view);
			// The blur seek bar returns to this value when the opacity dialog is cancelled, until
			// a change is first confirmed.
			mInitialOpacityProgress = 24;
			adView = view.findViewById(R.id.adView);
			adRequest = new AdRequest.Builder()
					.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
			adView.loadAd(adRequest);
		} else {
			Toast.makeText(getActivity(), "Please connect to internet",
					Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	private void setupView(View view) {
		view.findViewById(R.id.import_button).setOnClickListener(this);
		view.findViewById(R.id.save_button).setOnClickListener(this);
		view.findViewById(R.id.share_button).setOnClickListener(this);
		view.findViewById(R.id.reset_button).setOnClickListener(this);
		view.findViewById(R.id.blur_button).setOnClickListener(this);
		view.findViewById(R.id.clear_button).setOnClickListener(this);
		view.findViewById(R.id.pan_button).setOnClickListener(this);
		view.findViewById(R.id.undo_button).setOnClickListener(this);
		view.findViewById(R.id.fit_button).setOnClickListener(this);

		((SeekBar) view.findViewById(R.id.brush_size))
				.setOnSeekBarChangeListener(new BrushSizeSeekListener());
		((SeekBar) view.findViewById(R.id.brush_offset))
				.setOnSeekBarChangeListener(new OffsetSeekListener());
		mOpacitySeekBar = view.findViewById(R.id.blurr_opacity);
		mOpacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_button:
			mBlurrController.importImageFromGalary();
			break;
		case R.id.save_button:
			mBlurrController.saveImage();
			break;
		case R.id.share_button:
			mBlurrController.shareImage();
			break;
		case R.id.reset_button:
			mBlurrController.resetImage();
			break;
		case R.id.blur_button:
			mBlurrController.startBlurringImage();
			break;
		case R.id.clear_button:
			mBlurrController.startClearingImage();
			break;
		case R.id.pan_button:
			mBlurrController.panImageAccrossCanvas();
			break;
		case R.id.undo_button:
			mBlurrController.reverLastChange();
			break;
		case R.id.fit_button:
			mBlurrController.fitIntoScreen();
			break;
		}
	}

	/**
	 * Brush size 0–9; DrawingView turns it into a radius of 1–10.
	 */
	class BrushSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mBlurrController.setBrushSize(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Offset flow: touch down shows the value label, each change updates it, and release applies
	 * the offset.
	 */
	class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mBlurrController.adjustBrushRadius(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mBlurrController.onStartAdjustBrushOffeset();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mBlurrController.setOffset(seekBar.getProgress());
		}
	}

	/**
	 * Opacity flow: touch down tells the host an adjustment started, each progress change previews
	 * the value, and release asks for confirmation (dialog type 3, answered through
	 * onPositiveClicked or onNegativeClicked).
	 */
	class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mBlurrController.adjustBrushOpacity(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mBlurrController.onStartAdjustBlurrOpacity();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mBlurrController.showDialogue(3, R.string.warning_title,
					R.string.warning_message, R.string.continue_key,
					R.string.cancel_key);
		}
	}

	@Override
	public void onPositiveClicked() {
		// On confirm, the current position becomes the new revert point for later cancels.
		mInitialOpacityProgress = mOpacitySeekBar.getProgress();
		mBlurrController.setBlurrOpacity(mInitialOpacityProgress);
	}

	@Override
	public void onNegativeClicked() {
		// On cancel, this restores the last confirmed value. setProgress fires onProgressChanged
		// only if the value actually changes, so setBlurrOpacity is called explicitly as well.
		mOpacitySeekBar.setProgress(mInitialOpacityProgress);
		mBlurrController.setBlurrOpacity(mInitialOpacityProgress);
		mOpacitySeekBar.invalidate();
	}
}
