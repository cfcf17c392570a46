package com.bumptech.glide.p.l;

import android.util.Log;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.StateVerifier;
import com.bumptech.glide.util.pool.StateVerifierAccess;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private static final g<Object> a = new g<Object>() {
        public void a(Object obj) {
        }
    };

    public interface f {
        StateVerifier e();
    }

    public interface g<T> {
        void a(T t);
    }

    public interface d_2<T> {
        T a();
    }

    private static final class e<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> c;
        private final d_2<T> a;
        private final g<T> b;

        e(Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        public T acquire() {
            T result = this.c.acquire();
            if (result == null) {
                result = this.a.a();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Class cls = result.getClass();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Created new ");
                    stringBuilder.append(cls);
                    Log.v("FactoryPools", stringBuilder.toString());
                }
            }
            if (result instanceof f) {
                StateVerifierAccess.setRecycled(((f) result).e(), false);
            }
            return result;
        }

        public boolean release(T instance) {
            if (instance instanceof f) {
                StateVerifierAccess.setRecycled(((f) instance).e(), true);
            }
            this.b.a(instance);
            return this.c.release(instance);
        }
    }

    public static <T> Pools.Pool<List<T>> a(int maxPoolSize) {
        return a(new Pools.SynchronizedPool<>(maxPoolSize), new d_2<List<T>>() {
            public List<T> a() {
                return new ArrayList();
            }
        }, new g<List<T>>() {
            public void a(List<T> instance) {
                instance.clear();
            }
        });
    }

    public static <T extends f> Pools.Pool<T> a(int maxPoolSize, d_2<T> factory) {
        return a(new Pools.SynchronizedPool<>(maxPoolSize), factory);
    }

    private static <T extends f> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory) {
        return a(pool, factory, a());
    }

    private static <T> Pools.Pool<T> a(Pools.Pool<T> pool, d_2<T> factory, g<T> resetter) {
        return new e<>(pool, factory, resetter);
    }

    private static <T> g<T> a() {
        return (g<T>) a;
    }

    public static <T> Pools.Pool<List<T>> b() {
        return a(20);
    }
}
