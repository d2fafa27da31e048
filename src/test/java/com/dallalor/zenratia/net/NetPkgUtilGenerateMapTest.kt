/*
 * Checks which keys NetPkgUtil.generateMap fills from saved preferences for each combination of
 * its two flags.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.util.SharePreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The request parameters generateMap starts from: userID with the first flag, customerID with the second. */
@RunWith(RobolectricTestRunner::class)
class NetPkgUtilGenerateMapTest {

    @Test
    fun theFlagsAddTheUserCodeAndTheLearnersCustomerID() {
        // Saved under "userCode" but expected in the map as "userID".
        SharePreferencesUtil.saveString("userCode", "U-7")
        SharePreferencesUtil.saveString("customerID", "501")

        // With no flags, the map starts empty.
        assertTrue(NetPkgUtil.generateMap().isEmpty())
        val user = NetPkgUtil.generateMap(true)
        assertEquals("U-7", user["userID"])
        assertFalse(user.containsKey("customerID"))
        // customerID is added only when the second flag is set too.
        val study = NetPkgUtil.generateMap(true, true)
        assertEquals("U-7", study["userID"])
        assertEquals("501", study["customerID"])
    }
}
