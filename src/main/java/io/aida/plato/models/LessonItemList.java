package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Items that are not supported are dropped before sorting. The sort relies on LessonItem's natural
 * order, and being stable it keeps the JSON order for equal items.
 */
public final class LessonItemList extends ArrayList<LessonItem> {
   public LessonItemList(JSONArray post) {
      super();
      int index = 0;

      for(int length = post.length(); index < length; ++index) {
         JSONObject object = JsonParser.INSTANCE.getObjectAt(post, index);
         Intrinsics.checkNotNull(object);
         LessonItem item = new LessonItem(object);
         if (item.isSupported()) {
            this.add(item);
         }
      }

      Collections.sort(this);
   }

   public boolean containsItem(LessonItem item) {
      return super.contains(item);
   }

   /**
    * Must call super.size(), because size() delegates here and would otherwise recurse.
    */
   public int count() {
      return super.size();
   }

   /**
    * A non-LessonItem argument returns false at once, without reaching equals.
    */
   @Override
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof LessonItem) {
         result = this.containsItem((LessonItem)element);
      } else {
         result = false;
      }

      return result;
   }

   public int indexOfItem(LessonItem item) {
      return super.indexOf(item);
   }

   public int lastIndexOfItem(LessonItem item) {
      return super.lastIndexOf(item);
   }

   @Override
   public final int indexOf(Object element) {
      int result;
      if (element instanceof LessonItem) {
         result = this.indexOfItem((LessonItem)element);
      } else {
         result = -1;
      }

      return result;
   }

   public boolean removeItem(LessonItem item) {
      return super.remove(item);
   }

   @Override
   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof LessonItem) {
         result = this.lastIndexOfItem((LessonItem)element);
      } else {
         result = -1;
      }

      return result;
   }

   @Override
   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof LessonItem) {
         result = this.removeItem((LessonItem)element);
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
