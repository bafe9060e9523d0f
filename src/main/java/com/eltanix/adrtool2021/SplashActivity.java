package com.eltanix.adrtool2021;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.eltanix.adrtool2021.commons.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashActivity extends Activity {

	private static final Logger log = LoggerFactory.getLogger(SplashActivity.class);

	private final Handler runnableHandler = new Handler();

	// αν η εφαρμογή δεν έχει εγκατασταθεί μέσω installer και δεν είναι ενεργοποιημένη
	private final Runnable activateAppRunnable = () -> {

		// A null installer name means no installer is recorded for the package. Activation is
		// required only when that is the case and the app is not yet activated.
		String installerPackageName =
			getApplication().getPackageManager().getInstallerPackageName("com.eltanix.adrtool2021");

		// ελέγχουμε πρώτα από πού έχει εγκατασταθεί το ADR Tool
		if ((installerPackageName == null) && !new Security().isApplicationActivated()) {

			// χωρίς installer και μη ενεργοποιημένο, το στέλνουμε για ενεργοποίηση
			startActivateApp();
		}
	};

	private final Runnable startAppRunnable = this::startMainApp;

	/* ------------------------------------------------------------------------------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// hide window top bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature above has to run before setContentView, because the platform throws
		// once content has been set.
		setContentView(R.layout.activity_splash);

		TextView textView = findViewById(R.id.tv_splash);
		textView.setText("ADR Tool ( v. " + BuildConfig.VERSION_NAME + " )");

		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The image makes one full turn in 1000 ms and plays once. The main screen opens at 1500
		// ms, so the turn ends 500 ms before that.
		rotate.setDuration(1000);
		rotate.setRepeatCount(0);
		findViewById(R.id.iv_splash_progress_picture).startAnimation(rotate);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		// εκκίνηση της main activity μετά από 1.5 sec
		runnableHandler.postDelayed(startAppRunnable, 1500);
		// The activation check runs first and cancels the delayed start when it opens activation.
		runnableHandler.post(activateAppRunnable);
	}

	/* ------------------------------------------------------------------------------------------------------------- */

	private void startActivateApp() {

		// The pending delayed start is cancelled so that MainActivity does not open over the
		// activation screen.
		runnableHandler.removeCallbacks(startAppRunnable);

		final Intent intent = new Intent(getApplicationContext(), ActivateAppActivity.class);
		startActivity(intent);
	}

	private void startMainApp() {

		runnableHandler.removeCallbacks(startAppRunnable);

		final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
	}
}
