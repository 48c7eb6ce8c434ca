/*
 * Callback contract that hands a result back to its caller as a Bundle.
 */
package com.calterio.wengweng.base;

import android.os.Bundle;

public interface BaseCallbackListener {

    public void onCallbacked(Bundle bundle);
}
