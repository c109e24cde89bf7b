// Stands in for the ObroTix NFC SDK's grant-failure reasons (com.obrotix.library.GrantStatus).
package com.obrotix.library;

/**
 * Why tradeGrant failed.
 */
public enum GrantStatus {
    /** initLibrary has not obtained an aaKey yet. */
    NOT_INIT,
    /** mercId, idCard or orderId was empty. */
    GRANT_PARAM_ERROR,
    /** The key service refused the grant or its answer could not be read. */
    GRANT_FAIL,
    /** The key service could not be reached. */
    NETWORK_ERROR
}
