/*
 * Declares three callbacks, each receiving a single int code.
 */
package callback;

public interface IntEventListener {
    void onCodeChanged(int code);
    void onCodeReceived(int code);
    void onCodeFailed(int errorCode);
}
