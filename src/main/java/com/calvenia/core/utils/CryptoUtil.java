package com.calvenia.core.utils;

/** Hashing and crypto helpers; a failure of the platform's crypto is a {@link CryptoException}. */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static class CryptoException extends Exception {
        public CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
