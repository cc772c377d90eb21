/*
 * Models one puzzle parsed from JSON, sortable newest first by its time, with its piece list built
 * against the puzzle itself. The type name is reachable both statically and through a companion
 * object.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Puzzle extends JsonModel implements Comparable<Puzzle> {

   public static final Puzzle.Companion COMPANION = new Puzzle.Companion((DefaultConstructorMarker)null);
   private static final String TYPE_NAME = "Puzzle";
   private final String puzzleId;
   private final String title;
   private final int width;
   private final Date time;
   private final StringList cover;
   public final boolean closed;
   private final PuzzlePieceList pieces;

   // Newer puzzles sort first.
   @Override
   public int compareTo(Puzzle anotherObj) {
      // Example: if this puzzle's time is before the other's, the result is 1, placing it after.
      // Equal times, or both missing, give 0; one missing time with the other set makes before()
      // throw.
      return Intrinsics.areEqual(this.time, anotherObj.time) ? 0
          : this.time.before(anotherObj.time) ? 1
          : -1;
   }

   public final StringList getCover() {
      return this.cover;
   }

   public final PuzzlePieceList getPieces() {
      return this.pieces;
   }

   public final boolean hasCover() {
      return !this.cover.isEmpty();
   }

   public final boolean isClosed() {
      return this.closed;
   }

   public final String getId() {
      return this.puzzleId;
   }

   public final String getTitle() {
      return this.title;
   }

   public final int getWidth() {
      return this.width;
   }

   public Puzzle(JSONObject jsonObject) {
      super(jsonObject.toString());
      String id = JsonParser.INSTANCE.getString(jsonObject, "id");
      Intrinsics.checkNotNull(id);
      this.puzzleId = id;
      this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
      JsonParser.INSTANCE.getString(jsonObject, "description");
      // width defaults to 6 when absent.
      this.width = JsonParser.INSTANCE.getInt(jsonObject, "width", 6);
      JsonParser.INSTANCE.getInt(jsonObject, "height", 6);
      this.time = JsonParser.INSTANCE.getDate(jsonObject, "time");
      this.cover = new StringList(JsonParser.INSTANCE.getArray(jsonObject, "cover"));
      // pieces receives this puzzle before closed is assigned, so anything it reads of closed
      // during its construction sees false.
      this.pieces = new PuzzlePieceList(JsonParser.INSTANCE.getArray(jsonObject, "puzzle_pieces"), this);
      this.closed = JsonParser.INSTANCE.getBoolean(jsonObject, "is_closed", false);
   }

   public static final class Companion {

      public final String getTypeName() {
         return Puzzle.TYPE_NAME;
      }

      public final String typeName() {
         return Puzzle.TYPE_NAME;
      }

      private Companion() {
      }

      /**
       * Public constructor taking a marker it ignores, so the companion can be built from outside
       * while the no-argument one stays private.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   // The names the screens and event handlers read this type name under.
   public static final Puzzle.Companion Companion = COMPANION;

   /**
    * Companion and COMPANION are the same instance; its getTypeName and typeName and this static
    * method all return TYPE_NAME.
    */
   public static String typeName() {
      return TYPE_NAME;
   }
}
