/*
 * Part of the backend stand-in (see BackendServer): reward wallet, merged settlement, resource pools, optimised fees, terminals and adding a POS (jobs G17-G34).
 */
package server;

class Business {

    static void register(BackendServer s) {
    }
}
