/*
 * Runs a full-screen clock that keeps the screen on and draws the time as seven-segment digits
 * into a bitmap, with a battery gauge beside it, and handles colour settings, lock-screen display,
 * a purchase to remove ads and a consent-gated banner ad. A pre-draw listener sizes the bitmap
 * from the measured image view and starts a Timer whose task posts refreshScreen to the UI thread
 * every 500 ms. Each refresh re-reads the preferences that the settings dialog writes, so a change
 * shows on the next tick, and calls updateAd, which moves between consent, ad display and ad
 * removal based on PurchaseManager's state. onPause cancels the timer and onResume schedules a new
 * one.
 */
package com.elrivia.digitalclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	public static final String PREFS_NAME = "ClockPrefs";
	final Context context = this;
	AdView adView;
	/**
	 * Set once the consent flow has been started, so updateAd starts it at most once per activity
	 * instance.
	 */
	boolean _adStarted = false;
	/**
	 * True from a Remove Ads click until the settings dialog is dismissed; while it is true, each
	 * tick checks whether the purchase went through.
	 */
	boolean _needToCheckPurchase = false;
	/**
	 * Bitmap size in pixels, both derived from the measured view width in the pre-draw listener;
	 * they stay 0 until then, which keeps startTimer from scheduling.
	 */
	private int clockWidth;
	private int clockHeight;
	private int digitThickness;
	private Bitmap clockBitmap;
	/**
	 * Charge as a whole percent, refreshed on startup and whenever the seconds value is a multiple
	 * of 10.
	 */
	private int batteryLevel;
	private ImageButton settingsImageButton;
	private Timer timer;
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock-screen behaviour is applied before setContentView, so the first frame can already
		// appear over the keyguard.
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		boolean showOnLock = pref.getBoolean("showWhenLocked", false);
		if (showOnLock) {
			setShowOnLock(true);
		}

		goFullscreen(true);

		PurchaseManager.getInstance().start(context);

		setContentView(R.layout.activity_main);

		//Keeps Screen On
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		readBatteryLevel();

		final ImageView iv = findViewById(R.id.imageViewClock);
		ViewTreeObserver vto = iv.getViewTreeObserver();
		// The view width is only known after layout, so the bitmap is built in the first pre-draw
		// pass instead of directly in onCreate.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes this run once; otherwise every frame would
				// allocate a new bitmap and start another timer.
				iv.getViewTreeObserver().removeOnPreDrawListener(this);
				clockWidth = iv.getMeasuredWidth();
				if (clockWidth <= 0) {
					clockWidth = 800;
				}
				// Example: a measured width of 1100 gives digitThickness 50 and clockHeight 50 *
				// 15 / 2 = 375.
				digitThickness = clockWidth / 22;
				clockHeight = digitThickness * 15 / 2;
				clockBitmap = Bitmap.createBitmap(clockWidth, clockHeight, Bitmap.Config.ARGB_8888);
				// If onResume ran before this pass, its startTimer call saw clockWidth 0 and
				// returned, so this is the call that actually starts the ticks.
				startTimer();
				return true;
			}
		});

		settingsImageButton = findViewById(R.id.imageButtonSettings);
		// Tapping the clock toggles between a bare display with system bars hidden and one showing
		// the settings button and system bars.
		iv.setOnClickListener(v -> {
			if (settingsImageButton.getVisibility() != View.VISIBLE) {
				settingsImageButton.setVisibility(View.VISIBLE);
				goFullscreen(false);
			}
			else {
				settingsImageButton.setVisibility(View.GONE);
				goFullscreen(true);
			}
		});
		settingsImageButton.setOnClickListener(v -> showSettings());
	}

	/**
	 * Builds the settings dialog each time it is opened. Every control writes straight to the
	 * shared preferences, and the drawing code reads those on each tick, so nothing here redraws
	 * the clock.
	 */
	void showSettings() {
		Dialog settingsDialog = new Dialog(context);
		settingsDialog.setContentView(R.layout.color_picker);
		settingsDialog.setTitle("Set Color");

		Button buttonRed = settingsDialog.findViewById(R.id.buttonRed);
		roundCornersWithColor(buttonRed, Color.RED);
		buttonRed.setOnClickListener(v -> setClockColor(Color.RED));

		Button buttonGreen = settingsDialog.findViewById(R.id.buttonGreen);
		roundCornersWithColor(buttonGreen, Color.GREEN);
		buttonGreen.setOnClickListener(v -> setClockColor(Color.GREEN));

		Button buttonBlue = settingsDialog.findViewById(R.id.buttonBlue);
		roundCornersWithColor(buttonBlue, Color.BLUE);
		buttonBlue.setOnClickListener(v -> setClockColor(Color.BLUE));

		Button buttonYellow = settingsDialog.findViewById(R.id.buttonYellow);
		roundCornersWithColor(buttonYellow, Color.YELLOW);
		buttonYellow.setOnClickListener(v -> setClockColor(Color.YELLOW));

		Button buttonCyan = settingsDialog.findViewById(R.id.buttonCyan);
		roundCornersWithColor(buttonCyan, Color.CYAN);
		buttonCyan.setOnClickListener(v -> setClockColor(Color.CYAN));

		Button buttonMagenta = settingsDialog.findViewById(R.id.buttonMagenta);
		roundCornersWithColor(buttonMagenta, Color.MAGENTA);
		buttonMagenta.setOnClickListener(v -> setClockColor(Color.MAGENTA));

		CheckBox cbShowBattery = settingsDialog.findViewById(R.id.checkBoxBattery);
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		boolean showBattery = pref.getBoolean("showBatteryLevel", true);
		cbShowBattery.setChecked(showBattery);
		// Each checkbox listener stores its value with apply(), which writes asynchronously; the
		// next refresh still sees the new value through the in-memory preferences.
		cbShowBattery.setOnCheckedChangeListener((buttonView, isChecked) -> {
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
			editor.putBoolean("showBatteryLevel", isChecked);
			editor.apply();
		});

		CheckBox cbUse24hour = settingsDialog.findViewById(R.id.checkBox24hour);
		boolean use24hour = pref.getBoolean("show24hour", false);
		cbUse24hour.setChecked(use24hour);
		cbUse24hour.setOnCheckedChangeListener((buttonView, isChecked) -> {
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
			editor.putBoolean("show24hour", isChecked);
			editor.apply();
		});

		CheckBox cbShowWhenLocked = settingsDialog.findViewById(R.id.checkBoxShowWhenLocked);
		boolean showWhenLock = pref.getBoolean("showWhenLocked", false);
		cbShowWhenLocked.setChecked(showWhenLock);
		// Besides storing the choice, this applies it to the window at once instead of waiting for
		// the next onCreate.
		cbShowWhenLocked.setOnCheckedChangeListener((buttonView, isChecked) -> {
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
			editor.putBoolean("showWhenLocked", isChecked);
			editor.apply();
			setShowOnLock(isChecked);
		});

		// Night light has no key of its own: the box is checked when the stored background is
		// white, and toggling it writes white or black to bgColor.
		CheckBox cbNightLight = settingsDialog.findViewById(R.id.checkBoxNightLight);
		int bgColor = pref.getInt("bgColor", Color.BLACK);
		cbNightLight.setChecked(bgColor == Color.WHITE);
		cbNightLight.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				setBgColor(Color.WHITE);
			}
			else{
				setBgColor(Color.BLACK);
			}
		});

		Button buttonGetPro = settingsDialog.findViewById(R.id.buttonGetPro);
		roundCornersWithColor(buttonGetPro, 0xff990033);
		buttonGetPro.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))));

		// When the purchase is already owned, the store button is relabelled and the Remove Ads
		// button is never made visible.
		if (PurchaseManager.getInstance().isPurchased(this)) {
			buttonGetPro.setText(context.getString(R.string.more_from_developer));
		}
		else {
			final Button buttonRemoveAds = settingsDialog.findViewById(R.id.buttonRemoveAds);
			buttonRemoveAds.setVisibility(View.VISIBLE);
			roundCornersWithColor(buttonRemoveAds, 0xff990033);
			buttonRemoveAds.setOnClickListener(v -> {
				// The flag lets updateAd notice the completed purchase on a later tick and remove
				// the banner.
				PurchaseManager.getInstance().doPurchase(MainActivity.this, "com.elrivia.digitalclock.remove_ads");
				_needToCheckPurchase = true;
			});
		}

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.elrivia.digitalclock", 0);
			long installTime = packageInfo.firstInstallTime;
			// Milliseconds to days, e.g. 8 days = 691,200,000 ms gives 8.0, which passes the check
			// below.
			double diffInDays = (System.currentTimeMillis() - installTime) / 1000.0 / 60.0 / 60.0 / 24.0;
			// The rate button is made visible only when the app was first installed more than 7
			// days ago and the purchase is owned.
			if (diffInDays > 7 && PurchaseManager.getInstance().isPurchased(this)) {
				final Button buttonRate = settingsDialog.findViewById(R.id.buttonRate);
				buttonRate.setVisibility(View.VISIBLE);
				roundCornersWithColor(buttonRate, 0xff990033);
				buttonRate.setOnClickListener(view -> launchMarket());
			}
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		settingsDialog.show();
		// Clearing the flag on dismiss stops the per-tick purchase checks once the dialog is gone.
		settingsDialog.setOnDismissListener(dialog -> _needToCheckPurchase = false);
	}

	/**
	 * Opens the store page for this package; if no activity handles the market scheme, the
	 * exception is swallowed and nothing happens.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		}
		catch (Exception e) {
			//show error or something, but never mind
		}
	}

	/**
	 * Applies or removes lock-screen display. From API 27 the activity methods are used and, when
	 * enabling, the keyguard is asked to dismiss; older versions set or clear the equivalent
	 * window flags.
	 */
	void setShowOnLock(boolean showOnLock) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(showOnLock);
			setTurnScreenOn(showOnLock);
			if (showOnLock) {
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				if (keyguardManager != null) {
					keyguardManager.requestDismissKeyguard(this, null);
				}
			}
		}
		else {
			if (showOnLock) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
								WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
								WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
								WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
		}

		// From API 34 the window also gets FLAG_ALLOW_LOCK_WHILE_SCREEN_ON along with the
		// lock-screen setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			if (showOnLock) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
			}
		}
	}


	/**
	 * True hides both the navigation and status bars; false replaces the flags with VISIBLE,
	 * bringing both back.
	 */
	void goFullscreen(final boolean fullscreen) {
		int newVisibility;
		if (fullscreen) {
			newVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		else {
			newVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
		}
		getWindow().getDecorView().setSystemUiVisibility(newVisibility);
	}

	/**
	 * Called on every 500 ms tick. The first block starts consent once PurchaseManager is ready
	 * and the purchase is not owned; the second closes the banner once a purchase started from the
	 * settings dialog is seen as owned.
	 */
	void updateAd() {
		if (!_adStarted && PurchaseManager.getInstance().isReady()) {
			if (!PurchaseManager.getInstance().isPurchased(this)) {
				_adStarted = true;
				startConsent();
			}
		}
		if (_adStarted && _needToCheckPurchase) {
			if (PurchaseManager.getInstance().isPurchased(this)) {
				_needToCheckPurchase = false;
				closeAd();
			}
		}
	}

	/**
	 * Requests updated consent status with default parameters; checkIfCanShowAds runs on success,
	 * and a failure is only logged, so no ad is shown that session.
	 */
	void startConsent(){
		final ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this, params, this::checkIfCanShowAds, formError -> Log.e("Consent", "Error: " + formError.getMessage()));
	}

	/**
	 * Shows ads when consent is obtained or not required. Otherwise, if a form exists, a prompt is
	 * shown after 5 seconds; if none exists, the flow stops here and _adStarted stays true, so it
	 * is not retried.
	 */
	private void checkIfCanShowAds(){
		if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED ||
				consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
			Log.d("Consent", "Consent obtained. Show ads now.");
			startAd();
		}
		else{
			// The delay goes through a main-looper Handler because requestConsent builds an
			// AlertDialog, which has to be created on the UI thread.
			if(consentInformation.isConsentFormAvailable()){
				// Wait 5 seconds and request consent
				final Handler requestConsentTimer = new Handler(Looper.getMainLooper());
				Runnable requestConsent = new Runnable() {
					public void run() {
						requestConsent();
					}
				};
				int waitFor = 5000; // in milliseconds
				requestConsentTimer.postDelayed(requestConsent, waitFor);
			}
			Log.d("Consent", "Consent not obtained. Wait.");
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is the button, which loads the consent
	 * form.
	 */
	void requestConsent(){
		new AlertDialog.Builder(this)
				.setTitle("Thank you for downloading Digital Clock Seconds")
				.setMessage("The app is free and supported by ads. You can remove ads at anytime. Your consent for ads is required.")
				.setCancelable(false)
				.setPositiveButton("Consent", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						loadForm();
					}
				})
				.show();
	}

	private void loadForm(){
		UserMessagingPlatform.loadConsentForm(
				this,
				consentForm -> {
					MainActivity.this.consentForm = consentForm;
					consentForm.show(MainActivity.this, formError -> {
						if (formError != null) {
							Log.e("Consent", "Dismissed with error: " + formError.getMessage());
						}
						// After the form closes, with or without an error, the status is checked
						// again; if consent is still missing, another prompt follows 5 seconds
						// later.
						checkIfCanShowAds();
					});
				},
				formError -> Log.e("Consent", "Load Form Error: " + formError.getMessage()));
	}

	/**
	 * Makes the container visible, replaces any earlier view in it with a new banner sized as an
	 * adaptive anchored banner for a 360 dp width, and loads an ad.
	 */
	void startAd() {
		FrameLayout adContainer = findViewById(R.id.ad_view_container);
		adContainer.setVisibility(View.VISIBLE);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		int adWidth = 360;
		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		adView.setAdSize(adSize);
		adContainer.removeAllViews();
		adContainer.addView(adView);

		AdRequest adRequest = new AdManagerAdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The SDK is initialized on a separate thread, and the completion callback does nothing.
		new Thread(
				() -> {
					// Initialize the Google Mobile Ads SDK on a background thread.
					MobileAds.initialize(this, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {

						}
					});
				})
				.start();

	}

	/**
	 * Detaches the banner from its FrameLayout parent, hides that container and destroys the ad;
	 * adView is then null, so further calls do nothing.
	 */
	void closeAd() {
		if (adView != null) {
			View v = (View) adView.getParent();
			if (v instanceof FrameLayout) {
				((FrameLayout) v).removeView(adView);
				v.setVisibility(View.GONE);
			}
			adView.destroy();
		}
		adView = null;
	}


	/**
	 * rounded_corners must inflate to a GradientDrawable or the cast fails. It is mutated so that
	 * each button keeps its own colour.
	 */
	private void roundCornersWithColor(View vRounded, int color) {
		vRounded.setBackgroundResource(R.drawable.rounded_corners);
		GradientDrawable gd = (GradientDrawable) vRounded.getBackground().mutate();
		gd.setColor(color);
	}

	/**
	 * Passing a null receiver reads the last sticky battery broadcast without registering
	 * anything, so there is nothing to unregister.
	 */
	private void readBatteryLevel() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, iFilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Integer percent, e.g. level 45 on scale 50 gives 45 * 100 / 50 = 90.
		batteryLevel = level * 100 / scale;
	}

	@Override
	protected void onPause() {
		// A cancelled Timer cannot be rescheduled, which is why startTimer always makes a new one.
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts ticking after a pause; it does nothing until the bitmap has been sized.
		startTimer();
		super.onResume();
	}

	private void setClockColor(int color) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt("clockColor", color);
		editor.apply();
	}

	private void setBgColor(int color) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
		editor.putInt("bgColor", color);
		editor.apply();
	}

	/**
	 * Schedules refreshScreen every 500 ms, first run immediately. Widths under 100 mean the view
	 * is not measured yet, and the bitmap does not exist then.
	 */
	private void startTimer() {
		if (clockWidth < 100) {
			return;
		}

		class UpdateScreenTask extends TimerTask {
			@Override
			public void run() {
				// Timer tasks run on a background thread, and views and the shared bitmap are
				// touched only on the UI thread.
				MainActivity.this.runOnUiThread(() -> refreshScreen());
			}
		}

		TimerTask updateScreen = new UpdateScreenTask();
		timer = new Timer();
		timer.schedule(updateScreen, 0, 500);
	}

	/**
	 * Redraws the whole bitmap: background, hour and minute digits, a blinking colon, smaller
	 * seconds digits at the bottom right and the battery gauge in the top right. Sizes come from
	 * digitThickness. Example width 1100, 12-hour: digitWidth 50, spacing 25, colon 83, segment
	 * 33, and each full digit cell is 50 * 2 + 83 = 183 wide.
	 */
	private void refreshScreen() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int digitWidth = digitThickness;

		// Ad and consent state is checked on the same 500 ms ticks as the drawing.
		updateAd();

		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

		int bgColor = pref.getInt("bgColor", Color.BLACK);
		settingsImageButton.getRootView().setBackgroundColor(bgColor);

		boolean use24hour = pref.getBoolean("show24hour", false);
		// 12-hour mode maps 0 to 12 and 13..23 to 1..11, so the hour is 1..12 and its leading
		// character is a space or '1'.
		if (!use24hour) {
			if (hour == 0) {
				hour = 12;
			}
			if (hour > 12) {
				hour = hour - 12;
			}
		}
		else {
			// Without the 12-hour left shift all six digits sit fully on screen, so they are
			// narrowed. Example: 50 * 0.89 gives 44, cells 161 wide, and the seconds end at x 1083
			// in a 1100 bitmap.
			digitWidth = (int) (digitWidth * 0.89);
		}

		int minute = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		int milliseconds = calendar.get(Calendar.MILLISECOND);
		// ASCII digits are required, drawDigit only knows '0'..'9'
		String clockText = String.format(Locale.US, "%2d:%02d:%02d", hour, minute, seconds);

		// Character positions in clockText: 0-1 hour, 2 colon, 3-4 minutes, 5 colon (not drawn),
		// 6-7 seconds.
		int digitSpacing = digitWidth * 2 / 4;
		int colonWidth = digitWidth * 5 / 3;
		int segmentWidth = digitWidth * 2 / 3;

		Canvas canvas = new Canvas(clockBitmap);
		Paint p = new Paint();
		p.setColor(bgColor);
		canvas.drawRect(0, 0, clockWidth, clockHeight, p);

		int currentLeft = 0;
		if (!use24hour) {
			// In 12-hour mode the first cell starts off-screen, so only its right-hand segments,
			// the ones a '1' uses, are visible. Example: -(83 + 50) = -133, putting the '1'
			// segments at x 33.
			currentLeft = -(colonWidth + digitWidth);
		}
		drawDigit(canvas, currentLeft, 0, digitWidth * 2 + colonWidth, clockHeight, segmentWidth, clockText.charAt(0), 1);
		currentLeft = currentLeft + digitWidth * 2 + colonWidth + digitSpacing;
		drawDigit(canvas, currentLeft, 0, digitWidth * 2 + colonWidth, clockHeight, segmentWidth, clockText.charAt(1), 1);
		currentLeft = currentLeft + digitWidth * 2 + colonWidth + digitSpacing;
		// With 500 ms ticks the colon shows in the first half of each second and is cleared with a
		// blank in the second half. Its cell is segmentWidth + 1 wide, so its lines are one pixel
		// long and draw as round dots.
		if (milliseconds < 500) {
			drawDigit(canvas, currentLeft, 0, segmentWidth + 1, clockHeight, segmentWidth, clockText.charAt(2), 1);
		}
		else {
			drawDigit(canvas, currentLeft, 0, segmentWidth + 1, clockHeight, segmentWidth, ' ', 1);
		}
		currentLeft = currentLeft + segmentWidth + digitSpacing;
		drawDigit(canvas, currentLeft, 0, digitWidth * 2 + colonWidth, clockHeight, segmentWidth, clockText.charAt(3), 1);
		currentLeft = currentLeft + digitWidth * 2 + colonWidth + digitSpacing;
		drawDigit(canvas, currentLeft, 0, digitWidth * 2 + colonWidth, clockHeight, segmentWidth, clockText.charAt(4), 1);
		// Spacing is doubled before the seconds. Example 12-hour: minutes end at 549 + 183, so the
		// seconds start at 782.
		currentLeft = currentLeft + digitWidth * 2 + colonWidth + digitSpacing * 2;


		// With two ticks per second, a matching second reads the battery twice.
		if (seconds % 10 == 0) {
			readBatteryLevel();
		}
		// The gauge is two colon widths wide and a fifth of the clock height tall, flush with the
		// top right corner, e.g. 166 by 75 at x 934.
		drawBattery(canvas, clockWidth - colonWidth * 2, 0, colonWidth * 2, clockHeight / 5);
		// Seconds digits are four fifths as wide and two thirds as tall as the others, with
		// thinner segments, and aligned to the bottom edge. Example: 146 wide, 250 tall, top at
		// 125.
		drawDigit(canvas, currentLeft, clockHeight - clockHeight * 2 / 3, (digitWidth * 2 + colonWidth) * 4 / 5, clockHeight * 2 / 3, segmentWidth * 2 / 3, clockText.charAt(6), 1);
		currentLeft = currentLeft + (digitWidth * 2 + colonWidth) * 4 / 5 + digitSpacing;
		drawDigit(canvas, currentLeft, clockHeight - clockHeight * 2 / 3, (digitWidth * 2 + colonWidth) * 4 / 5, clockHeight * 2 / 3, segmentWidth * 2 / 3, clockText.charAt(7), 1);

		ImageView iv = findViewById(R.id.imageViewClock);
		iv.setImageBitmap(clockBitmap);
		int clockColor = pref.getInt("clockColor", Color.RED);
		// The settings icon is tinted with the clock colour to match the digits.
		settingsImageButton.setColorFilter(clockColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Draws a battery outline with its terminal at the left edge, filled in the clock colour, then
	 * paints the drained part over in background colour from the terminal side, and writes the
	 * percent on top. When disabled, only the clearing rectangle is drawn.
	 */
	void drawBattery(Canvas canvas, int left, int top, int width, int height) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		int bgColor = pref.getInt("bgColor", Color.BLACK);
		Paint p = new Paint();
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);
		p.setStrokeWidth(digitThickness / 7);
		p.setColor(bgColor);
		//Clear drawable space
		canvas.drawRect(left - width, top, left + width, top + height, p);
		boolean showBatteryLevel = pref.getBoolean("showBatteryLevel", true);
		if (showBatteryLevel) {
			int clockColor = pref.getInt("clockColor", Color.RED);
			p.setColor(clockColor);
			canvas.drawRect(left, top, left + width, top + height, p);
			int bezel = height / 10;
			// Length of the empty part. Example width 166, height 75, 60%: bezel 7, len = (164.34
			// - 14) * 40 / 100 = 60.
			int len = (int) ((width * 0.99 - bezel * 2) * (100 - batteryLevel) / 100.0);
			p.setColor(bgColor);
			int wideShift = width / 20;
			// These two background rectangles cut the top and bottom corners of the left end,
			// leaving a narrower terminal nub in the middle.
			canvas.drawRect(left, top, left + wideShift, top + height / 4, p);
			canvas.drawRect(left, top + height * 3 / 4, left + wideShift, top + height, p);
			int shift = width / 100;
			canvas.drawRect(left + shift + bezel, top + bezel + height / 4, left + shift + bezel + len, top + height * 3 / 4 - bezel, p);
			// The full-height empty block starts past the nub, so it is drawn only when the
			// drained part reaches beyond the nub width.
			if (len > wideShift) {
				canvas.drawRect(left + shift + wideShift + bezel, top + bezel, left + shift + bezel + len, top + height - bezel, p);
			}
			// The lines that follow trace the outline of the body and the nub in background
			// colour, inset by the bezel.
			p.setStrokeWidth(bezel / 2);
			canvas.drawLine(left + wideShift + bezel, top + bezel, left + width - bezel, top + bezel, p);
			canvas.drawLine(left + wideShift + bezel, top + height - bezel, left + width - bezel, top + height - bezel, p);
			canvas.drawLine(left + width - bezel, top + bezel, left + width - bezel, top + height - bezel, p);
			canvas.drawLine(left + wideShift + bezel, top + bezel, left + wideShift + bezel, top + height / 4 + bezel, p);
			canvas.drawLine(left + wideShift + bezel, top + height * 3 / 4 - bezel, left + wideShift + bezel, top + height - bezel, p);
			canvas.drawLine(left + bezel, top + height / 4 + bezel, left + wideShift + bezel, top + height / 4 + bezel, p);
			canvas.drawLine(left + bezel, top + height * 3 / 4 - bezel, left + wideShift + bezel, top + height * 3 / 4 - bezel, p);
			canvas.drawLine(left + bezel, top + height / 4 + bezel, left + bezel, top + height * 3 / 4 - bezel, p);

			// Always four characters, right-aligned with spaces, e.g. " 60%"; the spaces draw
			// nothing.
			String percentageText = String.format(Locale.US, "%3d%%", batteryLevel);
			for (int i = 0; i < 4; i++) {
				// Each character is drawn twice: bgType 2 strokes it wide in background colour as
				// a halo, then bgType 3 draws it normally in clock colour on top, so it stays
				// readable over the fill.
				drawDigit(canvas, left + width / 10 + i * width / 5, top + height / 5, width / 6, height * 6 / 10, height / 13, percentageText.charAt(i), 2);
				drawDigit(canvas, left + width / 10 + i * width / 5, top + height / 5, width / 6, height * 6 / 10, height / 13, percentageText.charAt(i), 3);
			}
		}
	}

	/**
	 * Draws one character as seven-segment strokes inside the given box. Digits, ':' and '%' have
	 * shapes; any other character, such as a space, only gets the background when bgType is 1.
	 * bgType 1 first clears the box, 2 draws in background colour with double-width strokes, and
	 * any other value draws in clock colour.
	 */
	void drawDigit(Canvas canvas, int left, int top, int width, int height, int segmentWidth, char digit, int bgType) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		int bgColor = pref.getInt("bgColor", Color.BLACK);
		Paint p = new Paint();
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setAntiAlias(true);
		p.setStrokeWidth(segmentWidth - 1);
		p.setColor(bgColor);

		if (bgType == 1) {
			canvas.drawRect(left, top, left + width, top + height, p);
			// With a zero segment width there is nothing to stroke after clearing the box.
			if (segmentWidth == 0) {
				return;
			}
		}

		if (bgType == 2) {
			p.setStrokeWidth(segmentWidth * 2);
		}
		else {
			int clockColor = pref.getInt("clockColor", Color.RED);
			p.setColor(clockColor);
		}

		// Half a segment of inset keeps the round-capped strokes inside the box; w and h are the
		// distances between the centre lines of opposite segments.
		int left_right = segmentWidth / 2;
		int top_bottom = segmentWidth / 2;
		int h = height - segmentWidth;
		int w = width - segmentWidth;

		// Upper right segment; the blocks that follow handle lower right, bottom, top, middle,
		// upper left and lower left, each with the digits that light it.
		if (digit == '1'
				|| digit == '2'
				|| digit == '3'
				|| digit == '4'
				|| digit == '7'
				|| digit == '8'
				|| digit == '9'
				|| digit == '0') {
			canvas.drawLine(left + left_right + w, top + top_bottom + top_bottom, left + left_right + w, top + top_bottom + h / 2 - top_bottom, p);
		}
		if (digit == '1'
				|| digit == '3'
				|| digit == '4'
				|| digit == '5'
				|| digit == '6'
				|| digit == '7'
				|| digit == '8'
				|| digit == '9'
				|| digit == '0') {
			canvas.drawLine(left + left_right + w, top + top_bottom + h / 2 + top_bottom, left + left_right + w, top + top_bottom + h - top_bottom, p);
		}

		if (digit == '2'
				|| digit == '3'
				|| digit == '5'
				|| digit == '6'
				|| digit == '8'
				|| digit == '9'
				|| digit == '0') {
			canvas.drawLine(left + left_right + left_right, top + top_bottom + h, left + left_right + w - left_right, top + top_bottom + h, p);
		}
		if (digit == '2'
				|| digit == '3'
				|| digit == '5'
				|| digit == '6'
				|| digit == '7'
				|| digit == '8'
				|| digit == '9'
				|| digit == '0') {
			canvas.drawLine(left + left_right + left_right, top + top_bottom, left + left_right + w - left_right, top + top_bottom, p);
		}
		if (digit == '2'
				|| digit == '3'
				|| digit == '4'
				|| digit == '5'
				|| digit == '6'
				|| digit == '8'
				|| digit == '9') {
			canvas.drawLine(left + left_right + left_right, top + top_bottom + h / 2, left + left_right + w - left_right, top + top_bottom + h / 2, p);
		}
		if (digit == '4'
				|| digit == '5'
				|| digit == '6'
				|| digit == '8'
				|| digit == '9'
				|| digit == '0') {
			canvas.drawLine(left + left_right, top + top_bottom + top_bottom, left + left_right, top + top_bottom + h / 2 - top_bottom, p);
		}
		if (digit == '2'
				|| digit == '6'
				|| digit == '8'
				|| digit == '0') {
			canvas.drawLine(left + left_right, top + top_bottom + h / 2 + top_bottom, left + left_right, top + top_bottom + h - top_bottom, p);
		}
		if (digit == ':') {
			canvas.drawLine(left + left_right, top + top_bottom + h / 4, left + left_right + w, top + top_bottom + h / 4, p);
			canvas.drawLine(left + left_right, top + top_bottom + h * 3 / 4, left + left_right + w, top + top_bottom + h * 3 / 4, p);
		}
		// Two circles at opposite corners joined by a diagonal line; the halo pass uses a larger
		// radius so the outline covers the circles drawn in the next pass.
		if (digit == '%') {
			int circleRadius;
			if (bgType == 2) {
				circleRadius = w * 2 / 5;
			}
			else {
				circleRadius = w / 4;
			}
			canvas.drawCircle(left + left_right + w / 8, top + top_bottom + h * 3 / 16, circleRadius, p);
			canvas.drawCircle(left + left_right + w * 7 / 8, top + top_bottom + h * 13 / 16, circleRadius, p);
			canvas.drawLine(left + left_right + w, top + top_bottom + h / 16, left + left_right, top + top_bottom + h * 15 / 16, p);
		}
	}
}
