package com.veltedor.MyAppAPI.Models;

/**
 * Describes a failed request: the HTTP response code plus the error code and message taken from
 * the response body (both may be empty).
 */
public class ApiServiceErrorInfo {
    /**
     * This is the HTTP status, e.g. 404; errorCode holds the server's own code, not this one.
     */
    public int responseCode;
    public String errorCode;
    public String errorMessage;

    public ApiServiceErrorInfo(int responseCode, String errorCode, String errorMessage) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
