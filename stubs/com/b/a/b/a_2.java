package com.b.a.b;

/**
 * Stand-in for the AES helper's builder. Its steps alternate between two types so that the call
 * chain a().a().a(key).a().a() resolves: a steps to b, b.a(key) sets the key, b.a() builds.
 */
public class a_2 {
    private byte[] key;

    private a_2() {
    }

    public static a a() {
        return new a_2().new a();
    }

    public class a {
        public b a() {
            return new b();
        }
    }

    public class b {
        public a a(byte[] key) {
            a_2.this.key = key;
            return new a();
        }

        public com.b.a.a_2 a() {
            return new com.b.a.a_2(key);
        }
    }
}
