package app.holder;

import base.BaseObject;

/**
 * A base object for holding a value in a {@link BaseObject}.
 */
public abstract class ValueHolder extends BaseObject {
  /**
   * Fixed at construction and may be null; package-private, so only app.holder classes read it
   * directly.
   */
  final Object value;

  protected ValueHolder(Object value) {
    this.value = value;
  }
}
