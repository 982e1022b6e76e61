// Stand-in for the Android Networking library's listener of a JSON object answer
// (com.androidnetworking.interfaces.JSONObjectRequestListener). Called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
