/*
 * Holds Section entries parsed from a JSON array, in array order. The Object overloads of
 * contains, indexOf, lastIndexOf and remove type-check first and return false or -1 for anything
 * that is not a Section, including null; Sections go to the typed helpers, which call the
 * ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class SectionList extends ArrayList<Section> {
   public SectionList() {
   }

   public SectionList(JSONArray categories) {
      super();
      int index = 0;

      // A null from getObjectAt makes checkNotNull throw and aborts the whole list.
      for(int length = categories.length(); index < length; ++index) {
         JSONObject object = JsonParser.INSTANCE.getObjectAt(categories, index);
         Intrinsics.checkNotNull(object);
         Section section = new Section(object);
         this.add(section);
      }

   }

   public boolean containsSection(Section section) {
      return super.contains(section);
   }

   /**
    * Returns the sole section only when the list has exactly one; an empty list, or two or more
    * sections, gives null.
    */
   public final Section getOnlyCategory() {
      Section result;
      if (this.size() == 1) {
         result = (Section)this.get(0);
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof Section) {
         result = this.containsSection((Section)element);
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Calls super.size(); size() is overridden to call this method, so using size() here would
    * recurse without end.
    */
   public int count() {
      return super.size();
   }

   public int indexOfSection(Section section) {
      return super.indexOf(section);
   }

   @Override
   public final int indexOf(Object element) {
      int result;
      if (element instanceof Section) {
         result = this.indexOfSection((Section)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int lastIndexOfSection(Section section) {
      return super.lastIndexOf(section);
   }

   public boolean removeSection(Section section) {
      return super.remove(section);
   }

   @Override
   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof Section) {
         result = this.lastIndexOfSection((Section)element);
      } else {
         result = -1;
      }

      return result;
   }

   @Override
   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof Section) {
         result = this.removeSection((Section)element);
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int size() {
      return this.count();
   }
}
