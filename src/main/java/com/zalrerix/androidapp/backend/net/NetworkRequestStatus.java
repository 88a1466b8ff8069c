package com.zalrerix.androidapp.backend.net;

/**
 * Defines the possible outcomes of a network request
 */
public enum NetworkRequestStatus {
    /**
     * NO_NETWORK is kept apart from FAILED so a missing connection can be told from a failed
     * request.
     */
    OK, FAILED, NO_NETWORK
}
