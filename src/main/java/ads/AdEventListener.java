package ads;

/**
 * Ad event callbacks.
 */
public interface AdEventListener {
    void onLoaded();
    void onShown();
    void onClosed();
    void onClicked();
}
