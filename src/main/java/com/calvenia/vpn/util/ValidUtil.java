package com.calvenia.vpn.util;

import java.util.regex.Pattern;

/** The input rules the server applies to accounts and passwords, checked before sending. */
public final class ValidUtil {
    /** An account name or e-mail: 4 to 64 letters, digits or . _ @ + - (no spaces). */
    public static final Pattern ACCOUNT_PATTERN = Pattern.compile("^[A-Za-z0-9._@+-]{4,64}$");

    /** 6 to 20 visible ASCII characters (letters, digits and symbols, no spaces). */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    private ValidUtil() {
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }
}
