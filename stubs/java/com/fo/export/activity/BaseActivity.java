// Stand-in for the com.fo.export activity base class of the maker's framework, which no registry serves:
// a plain Activity (its one subclass uses only Activity members).
package com.fo.export.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
