package com.beldato.casttosmarttv;

import android.app.Activity;

/** The main screen, which the subscription screen returns to. */
public class MainScreenActivity extends Activity {
}
