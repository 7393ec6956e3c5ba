package com.beldato.casttosmarttv;

import android.app.Activity;

public class MainScreenActivity extends Activity {
}
