package com.bumptech.glide.p.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private static final g<Object> a = new g<Object>() {
        public void a(Object obj) {
        }
    };

    public interface f {
        c_2 e();
    }

    public interface g<T> {
        void a(T t);
    }

    public interface d_2<T> {
        T a();
    }

    private static final class e<T> implements b.e.i.d_2<T> {
        private final b.e.i.d_2<T> c;
        private final d_2<T> a;
        private final g<T> b;

        e(b.e.i.d_2<T> pool, d_2<T> factory, g<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        public T a() {
            T result = this.c.a();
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
                ((f) result).e().a(false);
            }
            return result;
        }

        public boolean a(T instance) {
            if (instance instanceof f) {
                ((f) instance).e().a(true);
            }
            this.b.a(instance);
            return this.c.a(instance);
        }
    }

    public static <T> b.e.i.d_2<List<T>> a(int maxPoolSize) {
        return a(new b.e.i.f(maxPoolSize), new d_2<List<T>>() {
            public List<T> a() {
                return new ArrayList();
            }
        }, new g<List<T>>() {
            public void a(List<T> instance) {
                instance.clear();
            }
        });
    }

    public static <T extends f> b.e.i.d_2<T> a(int maxPoolSize, d_2<T> factory) {
        return a(new b.e.i.f(maxPoolSize), factory);
    }

    private static <T extends f> b.e.i.d_2<T> a(b.e.i.d_2<T> pool, d_2<T> factory) {
        return a(pool, factory, a());
    }

    private static <T> b.e.i.d_2<T> a(b.e.i.d_2<T> pool, d_2<T> factory, g<T> resetter) {
        return new e<>(pool, factory, resetter);
    }

    private static <T> g<T> a() {
        return (g<T>) a;
    }

    public static <T> b.e.i.d_2<List<T>> b() {
        return a(20);
    }
}
