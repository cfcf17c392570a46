/*
 * Checks the pool helpers. The list pool hands back the same list it was given, emptied. A
 * Poolable pool of size 1 makes new items when empty, keeps only one on release, and flags
 * verifiers as recycled while items sit pooled.
 */
package com.zenlevo.kompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {
    static class Item implements FactoryPools.Poolable {
        /**
         * Each item carries its own verifier, so the test can ask whether the pool marked it
         * recycled.
         */
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getVerifier() {
            return verifier;
        }
    }

    @Test
    public void listPoolClearsAndReusesReleasedLists() {
        Pools.Pool<List<String>> pool = FactoryPools.threadSafeList();
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        assertSame(list, pool.acquire());
        assertEquals(0, list.size());
    }

    @Test
    public void factoryPoolMakesWhenEmptyHoldsItsSizeAndMarksVerifiers() {
        Pools.Pool<Item> pool = FactoryPools.threadSafe(1, Item::new);
        Item first = pool.acquire();
        Item second = pool.acquire();
        assertNotSame(first, second);
        first.verifier.throwIfRecycled();

        assertTrue(pool.release(first));
        // throwIfRecycled fails while the item sits in the pool, which proves release set the
        // flag.
        assertThrows(IllegalStateException.class, first.verifier::throwIfRecycled);
        // The size-1 pool is already full, so this release is refused.
        assertFalse(pool.release(second));

        assertSame(first, pool.acquire());
        first.verifier.throwIfRecycled();
    }
}
