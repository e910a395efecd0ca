package com.calvenia.vpn.util;

import com.stridedrift.silver.R;

import java.util.HashMap;
import java.util.Map;

/** Flag pictures of the server list, by ISO country code (upper case, as the server sends it). */
public final class FlagUtil {
    public static final Map<String, Integer> flagMap = new HashMap<>();

    static {
        flagMap.put("US", R.drawable.app_flag_us);
        flagMap.put("GB", R.drawable.app_flag_gb);
        flagMap.put("JP", R.drawable.app_flag_jp);
        flagMap.put("SG", R.drawable.app_flag_sg);
        flagMap.put("HK", R.drawable.app_flag_hk);
        flagMap.put("KR", R.drawable.app_flag_kr);
        flagMap.put("DE", R.drawable.app_flag_de);
        flagMap.put("FR", R.drawable.app_flag_fr);
        flagMap.put("NL", R.drawable.app_flag_nl);
        flagMap.put("CA", R.drawable.app_flag_ca);
    }

    private FlagUtil() {
    }
}
