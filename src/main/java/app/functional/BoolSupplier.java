package app.functional;

/**
 * Like {@link java.util.function.Supplier} but returns a boolean.
 */
public interface BoolSupplier {

  /**
   * Returns a primitive, so the result can never be null and needs no boxing.
   */
  public boolean getAsBoolean();
}
