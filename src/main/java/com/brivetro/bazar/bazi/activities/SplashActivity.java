package com.brivetro.bazar.bazi.activities;

import android.app.Activity;

/** The screen that notifications open. */
public class SplashActivity extends Activity {
}
