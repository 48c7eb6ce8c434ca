/*
 * Application exception that carries a type and, for HTTP status failures, a code. Factory methods
 * sort causes into types: network splits them into network, socket or HTTP error, and io splits
 * them into network, IO or runtime. response builds one from a server status, using that status
 * itself as the type. WengExceptionHandler later reads the type to choose a handler.
 */
package com.calterio.wengweng.base.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WengException extends Exception {

    public static final int TYPE_NETWORK = 1;
    public static final int TYPE_SOCKET = 2;
    public static final int TYPE_HTTP_CODE = 3;
    public static final int TYPE_HTTP_ERROR = 4;
    public static final int TYPE_XML = 5;
    public static final int TYPE_IO = 6;
    public static final int TYPE_RUN = 7;
    public static final int TYPE_JSON = 8;

    private int code;
    private int type;
    /**
     * Set only by the message constructor used for server responses.
     */
    private String detailMessage;

    private WengException(int type, int code, Exception exception) {
        super(exception);
        this.type = type;
        this.code = code;
    }

    private WengException(int type, String message) {
        super(message);
        this.type = type;
        this.detailMessage = message;
    }

    /**
     * Stays 0 except for exceptions made by http(int).
     */
    public int getCode() {
        return this.code;
    }

    public int getType() {
        return this.type;
    }

    /**
     * For example, http(404) gives type 3, code 404 and no cause.
     */
    public static WengException http(int statusCode) {
        return new WengException(TYPE_HTTP_CODE, statusCode, null);
    }
    
    public static WengException http(Exception e) {
        return new WengException(TYPE_HTTP_ERROR, 0, e);
    }

    public static WengException socket(Exception e) {
        return new WengException(TYPE_SOCKET, 0, e);
    }

    public static WengException json(Exception e) {
        return new WengException(TYPE_JSON, 0, e);
    }

    public static WengException run(Exception e) {
        return new WengException(TYPE_RUN, 0, e);
    }

    public static WengException network(Exception e) {
        // Checked before SocketException because ConnectException is a SocketException subclass,
        // so a refused connection becomes TYPE_NETWORK rather than socket.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new WengException(TYPE_NETWORK, 0, e);
        }

        if (e instanceof SocketException) {
            return socket(e);
        }

        return http(e);
    }

    public static WengException io(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new WengException(TYPE_NETWORK, 0, e);
        } else if(e instanceof IOException){
            return new WengException(TYPE_IO, 0, e);
        }else {
            // Anything that is not an IOException is classed as TYPE_RUN.
            return run(e);
        }
    }

    /**
     * The server status becomes the type and the server info becomes the message, while code stays
     * 0.
     */
    public static WengException response(int code, String message) {
        return new WengException(code, message);
    }
}
