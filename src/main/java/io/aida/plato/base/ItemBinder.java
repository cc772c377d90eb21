/*
 * Supplies a layout id and binds item data through a load callback.
 */
package io.aida.plato.base;

import io.aida.plato.repository2.LoadCallback;

public interface ItemBinder {
  int getLayoutId();

  void bind(LoadCallback<Object> callback);
}
