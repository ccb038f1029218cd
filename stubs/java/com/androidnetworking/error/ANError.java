/* Stand-in for Fast Android Networking's error (not served here): a failed request. The message
 * names the kind ("connectionError", "responseFromServerError", "parseError"); the error code is
 * the HTTP status (0 when no error status came back) and the body is the text the server sent. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;
    private final String errorBody;

    public ANError(String detail, int errorCode, String errorBody, Throwable cause) {
        super(detail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
