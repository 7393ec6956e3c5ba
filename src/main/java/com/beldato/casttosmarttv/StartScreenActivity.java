package com.beldato.casttosmarttv;

import android.app.Activity;

public class StartScreenActivity extends Activity {
}
