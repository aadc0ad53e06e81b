/*
 * Robolectric unit tests of the RecentLocationKeys bounded key set and of the PendingIntent flag
 * helpers in SystemUtils.
 */
package com.dranetia.utils;

import static org.junit.Assert.*;

import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UtilsTest {
    @Test
    public void recentLocationKeysEvictOldestAndRefuseRepeats() {
        RecentLocationKeys keys = new RecentLocationKeys(2);
        assertTrue(keys.add(1));
        assertFalse(keys.add(1));
        assertTrue(keys.add(2));
        // With capacity 2 the set holds {1,2}, so adding 3 evicts 1, the oldest. Key 1 is then
        // accepted again and evicts 2, while 3 is still held and is refused.
        assertTrue(keys.add(3));
        assertTrue(keys.add(1));
        assertFalse(keys.add(3));
        assertThrows(IllegalArgumentException.class, () -> new RecentLocationKeys(0));
    }

    @Test
    public void systemUtilsAddFlagsOnSdk35() {
        // The mutable helper adds UPDATE_CURRENT and MUTABLE to the given flag; the plain one adds
        // IMMUTABLE.
        assertEquals(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE,
                SystemUtils.getMuttableIntentFlag(PendingIntent.FLAG_ONE_SHOT));
        assertEquals(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE,
                SystemUtils.getIntentFlag(PendingIntent.FLAG_ONE_SHOT));
    }
}
