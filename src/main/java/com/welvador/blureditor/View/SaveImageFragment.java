/*
 * Shows the finished image from the host activity and offers sharing, going back or going home,
 * alongside a banner and an interstitial ad. onAttach keeps the activity as the save controller.
 * Only when online, onCreateView builds the view from the controller's bitmap, keeps that bitmap
 * for sharing and starts both ad loads. Each share click writes the bitmap into the system image
 * store through getImageUri and sends the returned URI in an ACTION_SEND intent. The intent is
 * limited to one app when a specific target is chosen and installed. Some clicks then try the
 * interstitial, which is shown only if it has already loaded and is reloaded after it closes.
 */
package com.welvador.blureditor.View;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welvador.blureditor.IBlurrController;
import com.welvador.blureditor.R;
import com.welvador.blureditor.Utils.Utils;

import java.io.ByteArrayOutputStream;

public class SaveImageFragment extends Fragment implements View.OnClickListener {

	ImageView backIcon, mContentImage, mShareIcon, mFacebookIcon, mInstaIcon,
			mTwitterIcon, mHomeIcon;
	/**
	 * The bitmap every share sends, set once at the end of setupView. packageManager, below it,
	 * answers the installed-app checks and stays null offline.
	 */
	Bitmap bmp;
	PackageManager packageManager;
	InterstitialAd mInterstitialAd;
	AdRequest adRequest;
	Utils util;
	private AdView adView;

	IBlurrController.ISaveController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		// The host must implement ISaveController, or this cast throws.
		mController = (IBlurrController.ISaveController) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.save_fragment, container, false);
		util = new Utils();
		// Offline, only inflation happens: no image, listeners, package manager or ads. onClick
		// therefore never runs, and adView stays null.
		if (util.isConnectingToInternet(getActivity())) {
			setupView(view);
			packageManager = getActivity().getPackageManager();
			MobileAds.initialize(getActivity(),
					getResources().getString(R.string.admob_banner_unit_id));
			loadBannerAd(view);
			interstialAds();
		} else {
			Toast.makeText(getActivity(), "Please connect to internet",
					Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	private void setupView(View view) {
		backIcon = view.findViewById(R.id.back_icon);
		backIcon.setOnClickListener(this);
		mHomeIcon = view.findViewById(R.id.home);
		mHomeIcon.setOnClickListener(this);
		mContentImage = view.findViewById(R.id.saved_image);
		// getDrawingCache must return a bitmap. setImageBitmap wraps it in a BitmapDrawable, which
		// the last line of this method casts and reads back.
		mContentImage.setImageBitmap(mController.getDrawingCache());
		mFacebookIcon = view.findViewById(R.id.facebook);
		mTwitterIcon = view.findViewById(R.id.twitter);
		mInstaIcon = view.findViewById(R.id.insta);
		mShareIcon = view.findViewById(R.id.share);
		mFacebookIcon.setOnClickListener(this);
		mShareIcon.setOnClickListener(this);
		mInstaIcon.setOnClickListener(this);
		mTwitterIcon.setOnClickListener(this);
		// The shares send the previewed bitmap itself; the view's drawing cache is off and
		// empty before layout.
		bmp = ((BitmapDrawable) mContentImage.getDrawable()).getBitmap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebook:
			// The installed-app check comes first, and a missing app only gets a toast. Because
			// the intent is fixed to one package, the chooser can only offer that app.
			if (isPackageInstalled("com.facebook.katana", packageManager)) {
				Intent facebookIntent = new Intent(Intent.ACTION_SEND);
				facebookIntent.setType("image/*");
				facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				facebookIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getActivity(), bmp));
				facebookIntent.setPackage("com.facebook.katana");
				startActivity(Intent.createChooser(facebookIntent, "Share via"));
				showInterstitial();
			} else {
				Toast.makeText(getActivity(), "This Application is not Available",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.insta:
			if (isPackageInstalled("com.instagram.android", packageManager)) {
				Intent instagramIntent = new Intent(Intent.ACTION_SEND);
				instagramIntent.setType("image/*");
				instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				instagramIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getActivity(), bmp));
				instagramIntent.setPackage("com.instagram.android");
				startActivity(Intent.createChooser(instagramIntent, "Share via"));
				showInterstitial();
			} else {
				Toast.makeText(getActivity(), "This Application is not Available",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.twitter:
			if (isPackageInstalled("com.twitter.android", packageManager)) {
				Intent twitterIntent = new Intent(Intent.ACTION_SEND);
				twitterIntent.setType("image/*");
				twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				twitterIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getActivity(), bmp));
				twitterIntent.setPackage("com.twitter.android");
				startActivity(Intent.createChooser(twitterIntent, "Share via"));
				showInterstitial();
			} else {
				Toast.makeText(getActivity(), "This Application is not Available",
						Toast.LENGTH_SHORT).show();
			}
			mController.onShareImage("com.twitter.android");
			break;
		case R.id.share:
			// The generic share sets no package and uses no chooser, so the system resolves it
			// against any app that accepts images. No interstitial follows it.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getActivity(), bmp));
			startActivity(shareIntent);
			break;
		case R.id.back_icon:
			mController.onSaveBackPressed();
			// The interstitial is tried after the controller has handled back.
			showInterstitial();
			break;

		case R.id.home:
			mController.onHomePressed();
			break;
		}
	}

	private boolean isPackageInstalled(String packagename,
			PackageManager packageManager) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, and that
			// exception is taken as the not-installed answer.
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Inserts the bitmap into the system image store under the title "Title" and returns the URI
	 * string it gives back, parsed. The shares send this content URI, which other apps can read.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Each call adds a new entry to the image store, so sharing twice stores the image twice.
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	public void interstialAds() {
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
		adRequest = new AdRequest.Builder()
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void showInterstitial() {
		// Nothing happens until the ad has loaded, so early clicks just skip it. The listener set
		// after show reloads the ad on close, so a later call can show a fresh one.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}

	public void loadBannerAd(View view) {

		MobileAds.initialize(getActivity().getApplicationContext(), getResources()
				.getString(R.string.admob_banner_unit_id));
		adView = view.findViewById(R.id.adView);
		// BannerAdListener hides the banner when a load fails and shows it once an ad loads.
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new BannerAdListener());
	}

	class BannerAdListener extends AdListener {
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
