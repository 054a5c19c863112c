/* Part of the stand-in CMS server (stubs/): a request the server turns down. */
package stubs.server;

/** A failure answer: state false with this message. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
