// Stand-in for Pushwoosh's GetPageRequest (com.arellomobile.android.push.request): asks for a rich page by id and
// keeps the page description and template id from the answer.
package com.arellomobile.android.push.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPageRequest {

    static final String PAGE_ID = "page_id";

    private final String pageId;
    private String pageDesc;
    private String templateId;

    public GetPageRequest(String pageId) {
        this.pageId = pageId;
    }

    public Map<String, Object> getParams(Context context) throws JSONException {
        if (pageId == null) throw new JSONException("no rich page id");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PAGE_ID, pageId);
        return params;
    }

    void parseResponse(JSONObject page) throws JSONException {
        pageDesc = page.getString("description");
        templateId = page.getString("templateId");
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public String getTemplateId() {
        return templateId;
    }
}
