package com.calvenia.core;

import android.app.Application;

/**
 * Decrypts the app's hidden config files. This build holds no key, so nothing can be decrypted:
 * {@link #decryptBytes(byte[])} always fails with {@link CryptoException}.
 */
public final class Secure {
    public static Application application;

    private Secure() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static byte[] decryptBytes(byte[] encrypted) throws CryptoException {
        throw new CryptoException("No decryption key in this build");
    }

    public static class CryptoException extends Exception {
        public CryptoException(String message) {
            super(message);
        }
    }
}
