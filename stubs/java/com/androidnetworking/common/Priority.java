// Stand-in for the Android Networking library's request priority
// (com.androidnetworking.common.Priority): the values the app names. The stand-in ignores them.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
