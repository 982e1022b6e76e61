// Stand-in for the Android Networking library's listener of a JSON array answer
// (com.androidnetworking.interfaces.JSONArrayRequestListener). Called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface JSONArrayRequestListener {

    void onResponse(JSONArray response);

    void onError(ANError anError);
}
