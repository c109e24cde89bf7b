/*
 * Part of the backend stand-in (see BackendServer): quick-bind cards: bind with SMS confirm, list, unbind, update (jobs E12-E29, E33-E40).
 */
package server;

class Wallet {

    static void register(BackendServer s) {
    }
}
