/*
 * Part of the backend stand-in (see BackendServer): merchant info, ID update, name change, photos, continuous-activity rewards, face verification (jobs G1-G16).
 */
package server;

class Info {

    static void register(BackendServer s) {
    }
}
