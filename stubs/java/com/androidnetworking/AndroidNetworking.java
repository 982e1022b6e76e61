// Stand-in for the Android Networking library (com.androidnetworking), which no Maven registry
// here serves. Only what the app calls: post(url) and get(url) start a request builder.
package com.androidnetworking;

public class AndroidNetworking {

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }
}
