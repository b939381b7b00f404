package app.bootloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * A named holder whose rows are assigned after construction. Only the parse progress is created up front.
 */
public final class FirmwareFile {
   public final ParseProgress parseProgress;
   /**
    * Null until assigned; getRows throws while it is null.
    */
   public List<Row> rows;
   public final String name;

   public FirmwareFile(String name) {
      this.name = name;
      this.parseProgress = new ParseProgress();
   }

   /**
    * Throws until rows has been assigned. Check rows directly if it may be unset.
    */
   public final List<Row> getRows() {
      List<Row> rows = this.rows;
      if (rows != null) {
         return rows;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("rows");
         // Never reached, since the call above always throws; it only ends the method for the
         // compiler.
         throw null;
      }
   }
}
