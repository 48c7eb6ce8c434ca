/*
 * Fallback for any type without a specific handler; it performs no action.
 */
package com.calterio.wengweng.base.exception;

public class UnkownExceptionHandler implements ExceptionHandler{

    @Override
    public void handler() {
        //do nothing
    }

}
