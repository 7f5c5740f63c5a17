/*
 * Hosts the sticker picker and blur controls below the editor, and passes user actions to the host
 * activity through the two controller interfaces it takes in onAttach. onCreateView builds the
 * controls only when a connection is available. In that case setupView fills the sticker list and
 * wires the horizontal RecyclerView, the border checkbox, the simple/complex toggles, the save and
 * gallery buttons and the opacity SeekBar. Sticker taps come back from the adapter through
 * onStickerSelect and go straight on to the activity. Opacity values go to the activity while the
 * bar is dragged. On release a warning dialog is requested, and its positive or negative callback
 * either commits the new progress or restores the last committed one.
 */
package com.welvador.blureditor.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvador.blureditor.IBlurrController;
import com.welvador.blureditor.R;
import com.welvador.blureditor.StickerAdpapter;
import com.welvador.blureditor.StickerModel;
import com.welvador.blureditor.Utils.DialogUtility;
import com.welvador.blureditor.Utils.SelectorUtil;
import com.welvador.blureditor.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this fragment as its callback, so sticker selections arrive here. The
 * fragment is also the positive/negative callback for the opacity warning dialog.
 */
public class DZStickerControllerFragment extends Fragment implements IBlurrController.IStckerController,
		View.OnClickListener, DialogUtility.IOnAlertBoxClickCallback {
	private static final String TAG = "DZStickerControllerFrag";
	RecyclerView mRecyclerView;
	StickerAdpapter mAdapter;
	AppCompatCheckBox mCheckBox;
	/**
	 * Last committed opacity progress, set to 24 when the view is built online. For example, with
	 * 24 committed, if the bar is dragged to 60 and then cancelled, the bar and blur go back to
	 * 24; if it is confirmed instead, this becomes 60.
	 */
	int mInitialOpacityProgress;
	/**
	 * complexModelList is the list the complex toggle puts in the adapter, and modelList is the
	 * one prepareStickerData fills. Both are created only in setupView, so they stay null offline.
	 */
	List<StickerModel> complexModelList;
	List<StickerModel> modelList;
	private RecyclerView.LayoutManager layoutManager;
	ImageView mSimple, mComplex;
	Utils util;
	private AdView adView;
	AdRequest adRequest;

	/**
	 * Both controller fields point to the attached host activity. mController receives sticker
	 * selections and mBlurrController receives every other action.
	 */
	IBlurrController.IStckerController mController;

	SeekBar mOpacitySeekBar;

	IBlurrController mBlurrController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must implement both interfaces, or these casts throw ClassCastException while
		// the fragment attaches.
		mController = (IBlurrController.IStckerController) activity;
		mBlurrController = (IBlurrController) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sticker_controller_layout,
				container, false);
		util = new Utils();
		// Offline, setupView is skipped, so the lists, adapter and controls stay null and no
		// click, checkbox or seek listeners are attached. adView also stays null. The inflated
		// layout is still returned.
		if (util.isConnectingToInternet(getActivity())) {
			setupView(view);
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

	private void prepareStickerData() {
		// Each entry passes three drawable resources for one shape in StickerModel's constructor
		// order. The order of the adds is the order the horizontal strip shows them.
		modelList.add(new StickerModel(R.drawable.apple_border,
				R.drawable.apple_white, R.drawable.b_apple));

		modelList.add(new StickerModel(R.drawable.bird_white_border,
				R.drawable.bird_white, R.drawable.b_fly));
		modelList.add(new StickerModel(R.drawable.circle_border,
				R.drawable.circle_white, R.drawable.b_circle));
		modelList.add(new StickerModel(R.drawable.ellipse_border,
				R.drawable.eellipse_white, R.drawable.b_elips));
		modelList.add(new StickerModel(R.drawable.flower_1_border,
				R.drawable.flower_1_white, R.drawable.b_flower_3));
		modelList.add(new StickerModel(R.drawable.flower_2_border,
				R.drawable.flower_2, R.drawable.b_flower_2));
		modelList.add(new StickerModel(R.drawable.flower_3_border,
				R.drawable.flower_3_white, R.drawable.b_flower_1));
		modelList.add(new StickerModel(R.drawable.heart_border,
				R.drawable.heart_white, R.drawable.b_heart));
		modelList.add(new StickerModel(R.drawable.leaf_white_border,
				R.drawable.leaf_white, R.drawable.b_leaf));
		modelList.add(new StickerModel(R.drawable.lips_white_border,
				R.drawable.lips_white, R.drawable.b_lips));
		modelList.add(new StickerModel(R.drawable.micky_border,
				R.drawable.micky_white, R.drawable.b_disny));
		modelList.add(new StickerModel(R.drawable.moon_border,
				R.drawable.moon_white, R.drawable.b_moon));
		modelList.add(new StickerModel(R.drawable.police_badge_border,
				R.drawable.police_badge, R.drawable.b_police_badge));
		modelList.add(new StickerModel(R.drawable.poligon_border,
				R.drawable.poligon_white, R.drawable.b_pentagone));
		modelList.add(new StickerModel(R.drawable.square_border,
				R.drawable.square_white, R.drawable.b_squre));
		modelList.add(new StickerModel(R.drawable.square_suaretilt_border,
				R.drawable.square_suaretilt_white, R.drawable.b_squre_shape));
		modelList.add(new StickerModel(R.drawable.star_border,
				R.drawable.star_white, R.drawable.b_star));
		modelList.add(new StickerModel(R.drawable.sun_border,
				R.drawable.sun_white, R.drawable.b_sun));
		modelList.add(new StickerModel(R.drawable.thumb_white_border,
				R.drawable.thumb_white, R.drawable.b_thumb));
		// Tells the already-attached adapter to redraw after the additions.
		mAdapter.notifyDataSetChanged();
	}

	private void setupView(View view) {
		modelList = new ArrayList<>();
		complexModelList = new ArrayList<>();
		mRecyclerView = view.findViewById(R.id.sticker_view);
		// Fixed size lets the RecyclerView skip measuring itself again when its items change.
		mRecyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new StickerAdpapter(modelList, this, getActivity());
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);
		// This must come after setAdapter, because prepareStickerData notifies mAdapter.
		prepareStickerData();
		view.findViewById(R.id.gallery_import).setOnClickListener(this);

		mCheckBox = view.findViewById(R.id.checkbox_icon);

		mCheckBox.setOnCheckedChangeListener(new BorderToggleListener());

		view.findViewById(R.id.save).setOnClickListener(this);

		mSimple = view.findViewById(R.id.simple_image);
		mComplex = view.findViewById(R.id.comple_image);
		// Simple starts selected, which matches the adapter being built on modelList.
		mSimple.setSelected(true);
		mComplex.setImageDrawable(SelectorUtil.setImageButtonStateActiveState(
				getActivity(), R.drawable.complex, R.drawable.complex_selected));
		mSimple.setImageDrawable(SelectorUtil.setImageButtonStateActiveState(
				getActivity(), R.drawable.simple, R.drawable.simple_selected));
		view.findViewById(R.id.simple_image).setOnClickListener(this);
		view.findViewById(R.id.comple_image).setOnClickListener(this);

		mOpacitySeekBar = view.findViewById(R.id.blurr_opacity);
		mOpacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekListener());
	}

	private void onStartAdjustBlurrOpacity() {
		mBlurrController.onStartAdjustBlurrOpacity();
	}

	private void adjustBrushOpacity(int value) {
		mBlurrController.adjustBrushOpacity(value);
	}

	private void showDialogue(int type, int title, int message,
			int positiveMessage, int negativeMesage) {
		mBlurrController.showDialogue(3,
				R.string.warning_title, R.string.warning_message,
				R.string.continue_key, R.string.cancel_key);
	}

	@Override
	public void onStickerRemove() {

	}

	@Override
	public void onResume() {

		super.onResume();
		// adView is null when the view was built offline, so every ad lifecycle call checks it
		// first.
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
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onStickerSelect(int stickerId, int maskId, int type) {
		mController.onStickerSelect(stickerId, maskId, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_import:
			// The adapter's reset runs before the activity starts the gallery import.
			mAdapter.reset();
			mBlurrController.importImageFromGalary();
			break;

		case R.id.save:
			mBlurrController.saveImage();
			break;

		// Simple and complex exclude each other: one is selected, the other is cleared, and the
		// adapter switches to the matching list and redraws.
		case R.id.simple_image:
			mSimple.setSelected(true);
			mComplex.setSelected(false);
			mAdapter.setData(modelList);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.comple_image:
			mComplex.setSelected(true);
			mSimple.setSelected(false);
			mAdapter.setData(complexModelList);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	class BorderToggleListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The checkbox state goes to the activity unchanged.
			mBlurrController.toggleBorder(isChecked);
		}

	}

	class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// This fires for every progress change, including setProgress in onNegativeClicked, so
			// a rollback also sends the restored value through here.
			adjustBrushOpacity(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			onStartAdjustBlurrOpacity();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the bar asks the activity for the warning dialog. The change is committed
			// or rolled back only when the answer arrives through onPositiveClicked or
			// onNegativeClicked.
			showDialogue(3, R.string.warning_title,
					R.string.warning_message, R.string.continue_key,
					R.string.cancel_key);
		}
	}

	@Override
	public void onPositiveClicked() {
		// Makes the bar's current value the new baseline for later cancels and sends it as the
		// blur opacity.
		mInitialOpacityProgress = mOpacitySeekBar.getProgress();
		setBlurrOpacity(mInitialOpacityProgress);
	}

	@Override
	public void onNegativeClicked() {
		// Moves the bar back to the last committed value and sends that value again, so the blur
		// matches the bar.
		mOpacitySeekBar.setProgress(mInitialOpacityProgress);
		setBlurrOpacity(mInitialOpacityProgress);
		mOpacitySeekBar.invalidate();
	}

	public void setBlurrOpacity(int opacity) {
		mBlurrController.setBlurrOpacity(opacity);
	}

	/**
	 * Lets the activity reset the adapter from outside. This needs the view to have been built
	 * online, because mAdapter is null otherwise.
	 */
	public void resetAdapter() {
		mAdapter.reset();
	}

	class StickerAdListener extends AdListener {
		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			adView.setVisibility(View.GONE);
		}

		@Override
		public void onAdLeftApplication() {

		}

		@Override
		public void onAdOpened() {

		}

		@Override
		public void onAdLoaded() {
			adView.setVisibility(View.VISIBLE);
		}
	}
}
