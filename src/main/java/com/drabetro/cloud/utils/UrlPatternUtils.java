package com.drabetro.cloud.utils;

import java.util.regex.Pattern;

/**
 * Link patterns beside android.util.Patterns.
 */
public class UrlPatternUtils {
    /**
     * Any http or https address, also those Patterns.WEB_URL misses: a host without a dot
     * (localhost), a port, or characters such as "_" in the path.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("^https?://[^\\s/?#]+(/[^\\s]*)?$",
            Pattern.CASE_INSENSITIVE);
}
