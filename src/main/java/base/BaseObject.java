package base;

/**
 * Root of the app's value holders.
 */
public abstract class BaseObject {
}
