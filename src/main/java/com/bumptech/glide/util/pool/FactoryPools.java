/*
 * Wraps an androidx Pools.Pool so that acquire never comes back empty: a miss falls through to a
 * Factory, and every release first runs a Resetter. Objects that implement Poolable also have
 * their StateVerifier flipped, marked not recycled on acquire and recycled on release, so use
 * after release can be detected. The public helpers wrap a SynchronizedPool, so the returned pool
 * can be shared between threads.
 */
package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    /**
     * Shared no-op resetter. emptyResetter casts it to any T, which works because it never touches
     * its argument.
     */
    private static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        public void reset(Object obj) {
        }
    };

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Resetter<T> {
        void reset(T t);
    }

    public interface Factory<T> {
        T create();
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        public T acquire() {
            T result = this.pool.acquire();
            // A null from the backing pool means it is empty, so the factory supplies a fresh
            // instance. The pool size therefore caps only how many released objects are kept,
            // never how many can be handed out.
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            // The recycled mark and the reset happen even when the backing pool is full and
            // release returns false, so a rejected instance still comes back cleared.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public static <T> Pools.Pool<List<T>> threadSafeList(int maxPoolSize) {
        return build(new Pools.SynchronizedPool<>(maxPoolSize), new Factory<List<T>>() {
            public List<T> create() {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>() {
            public void reset(List<T> instance) {
                instance.clear();
            }
        });
    }

    public static <T extends Poolable> Pools.Pool<T> threadSafe(int maxPoolSize, Factory<T> factory) {
        return build(new Pools.SynchronizedPool<>(maxPoolSize), factory);
    }

    private static <T extends Poolable> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory) {
        return build(pool, factory, emptyResetter());
    }

    private static <T> Pools.Pool<T> build(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) EMPTY_RESETTER;
    }

    /**
     * Default list pool, which keeps up to 20 released lists.
     */
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(20);
    }
}
