package com.veltedor.MyAppAPI;

/**
 * The HTTP verbs the services use; ApiService sends toString() as the request method.
 */
public enum HttpRequestType {
    /**
     * The constant names are sent as the request method through toString(), so they must stay the
     * exact uppercase HTTP verbs.
     */
    GET,
    POST,
    PUT,
    DELETE
}
