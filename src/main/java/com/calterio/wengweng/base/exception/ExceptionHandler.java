/*
 * One action to run for a mapped WengException, selected by WengExceptionHandler.
 */
package com.calterio.wengweng.base.exception;

public interface ExceptionHandler {
    void handler();
}
