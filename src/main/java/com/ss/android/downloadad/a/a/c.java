/*
 * Holds values gathered by the nested builder a, whose overloaded setters are chosen by argument
 * type and return the builder for chaining; calling a.a() copies everything into a new c. Most
 * getters required by com.ss.android.a.a.b.c return a field under a different letter, for example
 * A() returns d, d() returns a and g() returns b. To find which builder setter feeds a getter,
 * trace the field through the constructor's copy. E() is the only getter that computes its result
 * instead of returning a field.
 */
package com.ss.android.downloadad.a.a;

import com.ss.android.a.a.c.f;
import com.ss.android.socialbase.downloader.e.ah;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Value object built through a. After construction only I, b, f, k and v can change.
 */
public class c implements com.ss.android.a.a.b.c {

    /**
     * The builder never supplies this; it starts at 1, changes only through a(int) and is read by
     * G().
     */
    private int I = 1;
    private long a;
    private long b;
    private boolean c;
    private int d;
    private String e;
    private String f;
    private String g;
    private com.ss.android.a.a.c.b h;
    private List<String> i;
    private JSONObject j;
    private String k;
    private List<String> l;
    private String m;
    private String n;
    private String o;
    private Map<String, String> p;
    private boolean q;
    private boolean r;
    private boolean s;
    private JSONObject t;
    @Deprecated
    private boolean u;
    private String v;
    private String w;
    private boolean x;
    private int y;
    private String z;
    private f A;
    private boolean B;
    private ah C;
    private String D;
    private long E;
    private int F;
    private String G;
    private String H;

    /**
     * Fields are copied by position, not by name. l and m come from builder.z and builder.A. From
     * n to A each field takes the builder field two letters earlier, e.g. n from l and A from y.
     * Builder fields that a has no setter for keep their defaults, so F is always 2, q and u are
     * true and s is false.
     */
    private c(a builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g = builder.g;
        this.h = builder.h;
        this.i = builder.i;
        this.j = builder.j;
        this.k = builder.k;
        this.l = builder.z;
        this.m = builder.A;
        this.n = builder.l;
        this.o = builder.m;
        this.p = builder.n;
        this.q = builder.o;
        this.r = builder.p;
        this.s = builder.q;
        this.t = builder.r;
        this.u = builder.s;
        this.v = builder.t;
        this.w = builder.u;
        this.x = builder.v;
        this.y = builder.w;
        this.z = builder.x;
        this.A = builder.y;
        this.B = builder.B;
        this.C = builder.C;
        this.D = builder.D;
        this.E = builder.E;
        this.F = builder.F;
        this.G = builder.G;
        this.H = builder.H;
    }


    /**
     * d is filled by the builder's a(int), not by this class's a(int), which sets I.
     */
    @Override
    public int A() {
        return d;
    }

    /**
     * Returns field A, copied from builder.y; a has no setter for y, so this stays null.
     */
    @Override
    public f B() {
        return A;
    }

    @Override
    public boolean C() {
        return B;
    }

    @Override
    public ah D() {
        return C;
    }

    @Override
    public boolean E() {
        // Builds a settings object from t, which comes from builder.r. It then passes that object
        // and o, set by builder f(String), to com.ss.android.a.a.d.a.a and returns its answer.
        com.ss.android.socialbase.downloader.h.a settings = com.ss.android.socialbase.downloader.h.a.a(p());
        return com.ss.android.a.a.d.a.a(settings, i());
    }

    @Override
    public int F() {
        return F;
    }

    @Override
    public int G() {
        return I;
    }

    @Override
    public String H() {
        return G;
    }

    @Override
    public String I() {
        return H;
    }

    /**
     * Interface form of d(String): it stores the value in v, read back by n(), and returns this
     * typed as the interface.
     */
    @Override
    public com.ss.android.a.a.b.c a(String value) {
        return this.d(value);
    }

    public c a(int value) {
        this.I = value;
        return this;
    }

    @Override
    public String a() {
        return k;
    }

    /**
     * Replaces b, read by g(); unlike the other mutators it returns nothing, so it cannot be
     * chained.
     */
    public void a(long value) {
        this.b = value;
    }

    /**
     * Replaces f, first set by builder b(String) and read by v().
     */
    public c b(String value) {
        this.f = value;
        return this;
    }

    @Override
    public List<String> b() {
        return l;
    }

    /**
     * Replaces k, first set by builder d(String) and read by a().
     */
    public c c(String value) {
        this.k = value;
        return this;
    }

    @Override
    public String c() {
        return m;
    }

    @Override
    public long d() {
        return a;
    }

    /**
     * v is copied from builder.t, which a never sets, so n() returns null until this is called.
     */
    public c d(String value) {
        this.v = value;
        return this;
    }

    @Override
    public String e() {
        return D;
    }

    @Override
    public long f() {
        return E;
    }

    @Override
    public long g() {
        return b;
    }

    /**
     * n holds builder.l, set by e(String).
     */
    @Override
    public String h() {
        return n;
    }

    /**
     * o holds builder.m, set by f(String); E() also reads it.
     */
    @Override
    public String i() {
        return o;
    }

    @Override
    public Map<String, String> j() {
        return p;
    }

    @Override
    public boolean k() {
        return q;
    }

    @Override
    public boolean l() {
        // r holds builder.p, set by b(boolean), and is true when that setter is not called.
        return r;
    }

    @Override
    public boolean m() {
        return s;
    }

    @Override
    public String n() {
        return v;
    }

    @Override
    public String o() {
        return w;
    }

    @Override
    public JSONObject p() {
        return t;
    }

    /**
     * x holds builder.v, set by c(boolean).
     */
    @Override
    public boolean q() {
        return x;
    }

    /**
     * y holds builder.w, set by b(int).
     */
    @Override
    public int r() {
        return y;
    }

    /**
     * z holds builder.x, set by g(String).
     */
    @Override
    public String s() {
        return z;
    }

    /**
     * c is set by builder a(boolean) and is true when that setter is not called.
     */
    @Override
    public boolean t() {
        return c;
    }

    @Override
    public String u() {
        return e;
    }

    @Override
    public String v() {
        return f;
    }

    @Override
    public String w() {
        return g;
    }

    @Override
    public com.ss.android.a.a.c.b x() {
        return h;
    }

    @Override
    public List<String> y() {
        return i;
    }

    @Override
    public JSONObject z() {
        return j;
    }


    /**
     * Each setter writes one field and returns this. a() can be called more than once, and each
     * call yields a new c from the builder's current values.
     */
    public static final class a {
        private String A;
        private boolean B;
        private ah C;
        private String D;
        private long E;
        private String G;
        private String H;
        private long a;
        private long b;
        private int d;
        private String e;
        private String f;
        private String g;
        private com.ss.android.a.a.c.b h;
        private List<String> i;
        private JSONObject j;
        private String k;
        private String l;
        private String m;
        private Map<String, String> n;
        private JSONObject r;
        private String t;
        private String u;
        private boolean v;
        private int w;
        private String x;
        private f y;
        private List<String> z;
        /**
         * These defaults reach c whenever no setter overrides them; o, q and s have no setter at
         * all.
         */
        private boolean c = true;
        private boolean o = true;
        private boolean p = true;
        private boolean q = false;
        @Deprecated
        private boolean s = true;
        private int F = 2;

        public a a(int value) {
            this.d = value;
            return this;
        }

        public a a(long value) {
            this.a = value;
            return this;
        }

        public a a(com.ss.android.a.a.c.b value) {
            this.h = value;
            return this;
        }

        public a a(String value) {
            this.e = value;
            return this;
        }

        public a a(JSONObject value) {
            this.j = value;
            return this;
        }

        public a a(boolean value) {
            this.c = value;
            return this;
        }

        /**
         * Lists, the map and JSON objects are assigned by reference, so changing them after
         * building also changes what the built c returns.
         */
        public c a() {
            return new c(this);
        }

        public a b(int value) {
            this.w = value;
            return this;
        }

        public a b(long value) {
            this.b = value;
            return this;
        }

        public a b(String value) {
            this.f = value;
            return this;
        }

        public a b(boolean value) {
            this.p = value;
            return this;
        }

        public a c(String value) {
            this.g = value;
            return this;
        }

        public a c(boolean value) {
            this.v = value;
            return this;
        }

        /**
         * Setter letters do not match field letters: d(String) fills k, e(String) fills l,
         * f(String) fills m and g(String) fills x.
         */
        public a d(String value) {
            this.k = value;
            return this;
        }

        public a d(boolean value) {
            this.B = value;
            return this;
        }

        public a e(String value) {
            this.l = value;
            return this;
        }

        public a f(String value) {
            this.m = value;
            return this;
        }

        public a g(String value) {
            this.x = value;
            return this;
        }

    }
}
