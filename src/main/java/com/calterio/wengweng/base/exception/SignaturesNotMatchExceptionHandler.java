/*
 * Handler for the signature-mismatch response code; it performs no action.
 */
package com.calterio.wengweng.base.exception;

public class SignaturesNotMatchExceptionHandler implements ExceptionHandler{

    @Override
    public void handler() {

    }
}
