/*
 * Part of the backend stand-in (see BackendServer): the NFC card payment, the slip upload and the NFC SDK's key service /sdk/getkey, /sdk/getAuthorize (jobs D).
 */
package server;

class Nfc {

    static void register(BackendServer s) {
    }
}
