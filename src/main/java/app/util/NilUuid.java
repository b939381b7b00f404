/*
 * Holds one shared UUID built from two zero halves, exposed under two names.
 */
package app.util;

import java.util.UUID;

public final class NilUuid {

  public NilUuid() {
  }

  public static final NilUuid INSTANCE = new NilUuid();
  public static final UUID nilUuid = new UUID(0L,0L);
  /**
   * The same UUID object as nilUuid.
   */
  public static final UUID value = nilUuid;

}
