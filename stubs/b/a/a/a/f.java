// Stands in for the ObroTix NFC SDK's internal HTTP callback type used by b.a.a.a.h.
package b.a.a.a;

/**
 * Outcome of one SDK key-service request, delivered on the main thread.
 */
public interface f {

    /** The service answered; body is the reply text. */
    void a(String body);

    /** The request failed before a reply arrived. */
    void a(int code, String msg);
}
