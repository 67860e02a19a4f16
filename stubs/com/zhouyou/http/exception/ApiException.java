// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): the error handed to callbacks.
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    /** Codes of failures that did not come from the server's reply. */
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
