package app.bootloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * A named holder whose rows are assigned after construction. Only the builder is created up front.
 */
public final class RowHolder {
   public final RowsBuilder rowsBuilder;
   public List<Row> rows;
   public final String name;

   public RowHolder(String name) {
      this.name = name;
      this.rowsBuilder = new RowsBuilder();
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
         throw null;
      }
   }
}
