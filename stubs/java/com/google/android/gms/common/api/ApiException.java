// Stand-in for Google Play services' failure (com.google.android.gms.common.api.ApiException), which is not to be had here.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
