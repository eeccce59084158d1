/*
 * Single-method contract that accepts or rejects one untyped value through a boolean test.
 */
package app.functional;

public interface ValueFilter {
  boolean test(Object view);
}
