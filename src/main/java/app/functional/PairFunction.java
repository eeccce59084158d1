/*
 * Single-method contract that combines two untyped Object values into one untyped result.
 */
package app.functional;

public interface PairFunction {

  public Object apply(Object a, Object b);
}
