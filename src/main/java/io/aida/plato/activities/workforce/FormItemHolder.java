/*
 * Wraps a single non-null form item, fixed at construction.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.forms.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemHolder {
   private FormItem formItem;

   public FormItemHolder(FormItem formItem) {
      Intrinsics.checkNotNullParameter(formItem, "formItem");
      this.formItem = formItem;
   }

   public final FormItem getFormItem() {
      return this.formItem;
   }
}
