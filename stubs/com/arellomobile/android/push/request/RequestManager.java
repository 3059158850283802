// Stand-in for Pushwoosh's RequestManager (com.arellomobile.android.push.request): answers rich page requests from the
// pages held in the classpath resource rich_pages.json; no request leaves the machine.
package com.arellomobile.android.push.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    private static final String RICH_PAGES = "/com/arellomobile/android/push/rich_pages.json";

    public static void sendRequestSync(Context context, Map<String, Object> data, GetPageRequest request) throws Exception {
        Object pageId = data == null ? null : data.get(GetPageRequest.PAGE_ID);
        JSONObject page = pageId == null ? null : loadRichPages().getJSONObject("pages").optJSONObject(pageId.toString());
        if (page == null) throw new Exception("Pushwoosh request failed: unknown rich page " + pageId);
        request.parseResponse(page);
    }

    // Shared with utils.rich.WebLayout: {"pages": {id: {"description", "templateId"}}, "templates": {templateId: layout}}.
    public static JSONObject loadRichPages() throws IOException, JSONException {
        InputStream in = RequestManager.class.getResourceAsStream(RICH_PAGES);
        if (in == null) throw new IOException("missing resource " + RICH_PAGES);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
