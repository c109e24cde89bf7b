/*
 * Part of the backend stand-in (see BackendServer): transactions, their detail, the e-slip, orders and the pay request (jobs C).
 */
package server;

class Trans {

    static void register(BackendServer s) {
    }
}
