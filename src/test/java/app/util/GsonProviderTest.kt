/*
 * Fixes the JSON that GsonProvider's three Gson instances write for the same object, and checks
 * that NilUuid is an all-zero UUID shared as a single instance.
 */
package app.util

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class GsonProviderTest {
    class Info(val softwareNumber: String?, val partNumber: String?)

    @Test
    fun namingPoliciesAndNulls() {
        val info = Info("123", null)
        /**
         * snakeCaseGson leaves the null partNumber out, snakeCaseNullsGson writes it as null, and
         * upperCamelGson turns softwareNumber into SoftwareNumber.
         */
        assertEquals("{\"software_number\":\"123\"}", GsonProvider.snakeCaseGson.toJson(info))
        assertEquals("{\"software_number\":\"123\",\"part_number\":null}", GsonProvider.snakeCaseNullsGson.toJson(info))
        assertEquals("{\"SoftwareNumber\":\"123\"}", GsonProvider.upperCamelGson.toJson(info))
        assertEquals("123", GsonProvider.snakeCaseGson.fromJson("{\"software_number\":\"123\"}", Info::class.java).softwareNumber)
    }

    @Test
    fun nilUuidIsAllZeros() {
        assertEquals(UUID.fromString("00000000-0000-0000-0000-000000000000"), NilUuid.value)
        // value and nilUuid must be the same object, not just equal ones.
        assertSame(NilUuid.nilUuid, NilUuid.value)
        assertSame(NilUuid.INSTANCE, NilUuid.INSTANCE)
    }
}
