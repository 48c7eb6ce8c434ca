/*
 * Chooses the ExceptionHandler for a WengException by its type. Only error token (-1), signature
 * mismatch (-2) and password changed on the website (-6) get specific handlers. Every other type
 * falls through to UnkownExceptionHandler, including the other listed codes and non-response
 * types. A new handler object is built on each call.
 */
package com.calterio.wengweng.base.exception;

public abstract class WengExceptionHandler {
    
    public static final int TYPE_RESPONSE_SIGNATURES_NOT_MATCH = -2;
    public static final int TYPE_RESPONSE_ERROR_TOKEN = -1;
    public static final int TYPE_RESPONSE_ERROR_NAME_OR_PASSWORD = -3;
    public static final int TYPE_RESPONSE_REVISIT_ATTACK = -4;
    public static final int TYPE_RESPONSE_USER_NOT_ACTIVATION = -5;
    public static final int TYPE_RESPONSE_MODIFIED_PASSWORD_BY_WEBSITE = -6;
    public static final int TYPE_RESPONSE_NOT_BOUND_EMAIL = -7;
    public static final int TYPE_RESPONSE_EMAIL_EMPTY = -8;
    public static final int TYPE_RESPONSE_RESET_PASSWORD = -9;
    
    
    
    public static ExceptionHandler exceptionHandler(WengException e) {
        int type = e.getType();
        if (TYPE_RESPONSE_ERROR_TOKEN == type) {
            return new ErrorTokenExceptionHandler();
        }else if (TYPE_RESPONSE_SIGNATURES_NOT_MATCH == type) {
            return new SignaturesNotMatchExceptionHandler();
        }else if (TYPE_RESPONSE_ERROR_NAME_OR_PASSWORD ==type) {
        }else if (TYPE_RESPONSE_REVISIT_ATTACK == type) {
        }else if (TYPE_RESPONSE_USER_NOT_ACTIVATION == type) {
        }else if (TYPE_RESPONSE_MODIFIED_PASSWORD_BY_WEBSITE == type) {
            //密码被修改
            return new ModifiedPasswordByWebsiteExceptionHandler();
        }
        return new UnkownExceptionHandler();
    }
}
