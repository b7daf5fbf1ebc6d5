package com.libs.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

public class FileUtils {

    /**
     * Whether the text is a content URI (a folder or file chosen through the system's document
     * picker) rather than a plain path; an empty or null text is not.
     */
    public static boolean isContentUri(String uriString) {
        // A plain file path has no scheme, so it gives false.
        return !TextUtils.isEmpty(uriString) && ContentResolver.SCHEME_CONTENT.equals(Uri.parse(uriString).getScheme());
    }
}
