/*
 * Holds one UUID guid; data-class equality and hashing compare only it.
 */
package com.solmelia.builtin.updatecheck

import java.util.UUID

data class UpdateInfo(val guid: UUID)
