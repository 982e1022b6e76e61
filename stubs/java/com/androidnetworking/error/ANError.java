// Stand-in for the Android Networking library's error (com.androidnetworking.error.ANError):
// a failed call (code 0), a non-2xx answer or a body that is not the expected JSON, with the
// HTTP code and the body.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int error_code;
    private final String error_body;

    public ANError(Throwable cause) {
        super(cause.toString(), cause);
        error_code = 0;
        error_body = "";
    }

    public ANError(int errorCode, String errorBody, String message) {
        super(message);
        error_code = errorCode;
        error_body = errorBody;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorBody() {
        return error_body;
    }

    @Override
    public String toString() {
        return "ANError{code=" + error_code + ", message=" + getMessage() + ", body=" + error_body + "}";
    }
}
