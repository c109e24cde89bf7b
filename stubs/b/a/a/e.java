// Stands in for the ObroTix NFC SDK's internal class b.a.a.e (the initLibrary result callback).
package b.a.a;

/**
 * Result of ObroTixLibrary.initLibrary. Called on the main thread; status 0 means the SDK key was
 * obtained, any other status carries a message to show.
 */
public interface e {

    void a(int status, String msg);
}
