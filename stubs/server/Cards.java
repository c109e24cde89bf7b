/*
 * Part of the backend stand-in (see BackendServer): the settlement card and its change, card spending detail, credit-card registration, and card/ID OCR cface/cardOcr (jobs E1-E11, E30-E32).
 */
package server;

class Cards {

    static void register(BackendServer s) {
    }
}
