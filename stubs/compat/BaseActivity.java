package compat;

import android.app.Activity;

/** Stand-in for the compatibility library's base activity: hands on to android.app.Activity. */
public class BaseActivity extends Activity {
}
