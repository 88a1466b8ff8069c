/*
 * Keys under which request parameters travel in the Intent extras between the client facade and
 * the service; each constant holds its full extra key, which getKey returns.
 */
package com.zalrerix.androidapp.backend.net.model;

public enum Request {
    EXTRA_MESSENGER("com.zalrerix.androidapp.backend.net.NetworkService.EXTRA_MESSENGER"),
    URL("com.zalrerix.androidapp.backend.net.NetworkService.URL"),
    ACTION("com.zalrerix.androidapp.backend.net.NetworkService.ACTION"),
    IGNORE_CACHE("com.zalrerix.androidapp.backend.net.NetworkService.IGNORE_CACHE"),
    USE_CACHE_ON_NO_NETWORK("com.zalrerix.androidapp.backend.net.NetworkService.USE_CACHE_ON_NO_NETWORK");

    private String key;

    private Request(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
