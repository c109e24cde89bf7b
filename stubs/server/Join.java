/*
 * Part of the backend stand-in (see BackendServer): merchant join and the reference data it and other screens use: provinces, cities, counties, banks, branches, MCCs, agents' fee types and events (jobs F).
 */
package server;

class Join {

    static void register(BackendServer s) {
    }
}
