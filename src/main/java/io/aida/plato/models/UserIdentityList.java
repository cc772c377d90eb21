package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * List of UserIdentity parsed from a JSON array. The no-argument constructor gives an empty list.
 */
public final class UserIdentityList extends ArrayList<UserIdentity> {
   public UserIdentityList() {
   }

   public UserIdentityList(JSONArray post) {
      super();
      int index = 0;

      for(int length = post.length(); index < length; ++index) {
         JSONObject object = JsonParser.INSTANCE.getObjectAt(post, index);
         Intrinsics.checkNotNull(object);
         UserIdentity identity = new UserIdentity(object);
         this.add(identity);
      }

   }

   public boolean containsIdentity(UserIdentity identity) {
      return super.contains(identity);
   }

   /**
    * Returns the element only when the list holds exactly one. An empty list or one with two or
    * more elements gives null.
    */
   public final UserIdentity getOnlyPost() {
      UserIdentity result;
      if (this.size() == 1) {
         result = (UserIdentity)this.get(0);
      } else {
         result = null;
      }

      return result;
   }

   /**
    * A non-UserIdentity argument returns false at once, without reaching equals.
    */
   @Override
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof UserIdentity) {
         result = this.containsIdentity((UserIdentity)element);
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Must call super.size(), because size() delegates here and would otherwise recurse.
    */
   public int count() {
      return super.size();
   }

   public int indexOfIdentity(UserIdentity identity) {
      return super.indexOf(identity);
   }

   @Override
   public final int indexOf(Object element) {
      int result;
      if (element instanceof UserIdentity) {
         result = this.indexOfIdentity((UserIdentity)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int lastIndexOfIdentity(UserIdentity identity) {
      return super.lastIndexOf(identity);
   }

   public boolean removeIdentity(UserIdentity identity) {
      return super.remove(identity);
   }

   @Override
   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof UserIdentity) {
         result = this.lastIndexOfIdentity((UserIdentity)element);
      } else {
         result = -1;
      }

      return result;
   }

   @Override
   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof UserIdentity) {
         result = this.removeIdentity((UserIdentity)element);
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
