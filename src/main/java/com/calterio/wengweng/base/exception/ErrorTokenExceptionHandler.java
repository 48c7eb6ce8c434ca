/*
 * Handles the error-token response code by writing only a debug log line.
 */
package com.calterio.wengweng.base.exception;

import com.fo.export.util.DLog;

public class ErrorTokenExceptionHandler implements ExceptionHandler{

    @Override
    public void handler() {
        DLog.d("devtag", "error...");
    }
}
