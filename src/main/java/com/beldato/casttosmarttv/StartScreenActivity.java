package com.beldato.casttosmarttv;

import android.app.Activity;

/** The start screen, which the splash screen opens once its delay has passed. */
public class StartScreenActivity extends Activity {
}
