// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks.OnSuccessListener), which is not to be had here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
