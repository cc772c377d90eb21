package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

/**
 * Built from a JSON array whose elements must all be objects; any element that is not an object
 * fails the null check.
 */
public final class BeaconList extends ArrayList<Beacon> {
   public BeaconList(JSONArray locations) {
      super();
      int index = 0;

      for(int length = locations.length(); index < length; ++index) {
         JSONObject object = JsonParser.INSTANCE.getObjectAt(locations, index);
         Intrinsics.checkNotNull(object);
         Beacon beacon = new Beacon(object);
         this.add(beacon);
      }

   }

   public boolean containsBeacon(Beacon beacon) {
      return super.contains(beacon);
   }

   /**
    * Must call super.size(). The size override delegates here, so calling size() would recurse
    * forever.
    */
   public int count() {
      return super.size();
   }

   /**
    * A non-Beacon argument returns false at once, without reaching equals.
    */
   @Override
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof Beacon) {
         result = this.containsBeacon((Beacon)element);
      } else {
         result = false;
      }

      return result;
   }

   public int indexOfBeacon(Beacon beacon) {
      return super.indexOf(beacon);
   }

   public int lastIndexOfBeacon(Beacon beacon) {
      return super.lastIndexOf(beacon);
   }

   /**
    * Non-Beacon arguments give -1, matching the List contract for absent elements.
    */
   @Override
   public final int indexOf(Object element) {
      int result;
      if (element instanceof Beacon) {
         result = this.indexOfBeacon((Beacon)element);
      } else {
         result = -1;
      }

      return result;
   }

   public boolean removeBeacon(Beacon beacon) {
      return super.remove(beacon);
   }

   @Override
   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof Beacon) {
         result = this.lastIndexOfBeacon((Beacon)element);
      } else {
         result = -1;
      }

      return result;
   }

   @Override
   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof Beacon) {
         result = this.removeBeacon((Beacon)element);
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
