/*
 * Single-method contract that decides, as a boolean, whether two untyped values match.
 */
package app.functional;

public interface PairPredicate {
  public boolean matches(Object a, Object b);
}
