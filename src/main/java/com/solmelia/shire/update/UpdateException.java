/*
 * Checked exception for update failures that carries only a message.
 */
package com.solmelia.shire.update;

public final class UpdateException extends Exception {
  public UpdateException(String message) {
    super(message);
  }
}
