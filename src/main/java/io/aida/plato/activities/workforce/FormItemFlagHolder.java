/*
 * Pairs a non-null form item with a selected flag; both are fixed at construction and there are no
 * setters.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.forms.FormItem;

import kotlin.jvm.internal.Intrinsics;

public final class FormItemFlagHolder {
   private boolean selected;
   private FormItem formItem;

   public final boolean isSelected() {
      return this.selected;
   }

   public final FormItem getFormItem() {
      return this.formItem;
   }

   public FormItemFlagHolder(FormItem formItem, boolean selected) {
      Intrinsics.checkNotNullParameter(formItem, "formItem");
      this.formItem = formItem;
      this.selected = selected;
   }
}
