// Stand-in for Pushwoosh's WebLayout (com.arellomobile.android.push.utils.rich): gives the rich page template named by
// the URL's last path segment from rich_pages.json instead of downloading it.
package com.arellomobile.android.push.utils.rich;

import android.content.Context;

import com.arellomobile.android.push.request.RequestManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class WebLayout {

    private final String url;

    public WebLayout(String url) {
        this.url = url;
    }

    public byte[] getLayout(Context context) {
        if (url == null) return null;
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.endsWith(".xml")) name = name.substring(0, name.length() - 4);
        try {
            JSONObject templates = RequestManager.loadRichPages().optJSONObject("templates");
            String layout = templates == null ? null : templates.optString(name, null);
            return layout == null ? null : layout.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
