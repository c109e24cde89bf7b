// Stands in for the ObroTix NFC SDK's internal request signer b.a.a.c.g.
package b.a.a.c;

/**
 * The "aes128Sign" of a grant request: data (the request's one-off aKey) encrypted under key
 * (the aaKey from /sdk/getkey), so the key service can recover aKey and read the request.
 */
public class g {

    public g() {
    }

    public String a(String data, String key) {
        return d.b(key, data);
    }
}
