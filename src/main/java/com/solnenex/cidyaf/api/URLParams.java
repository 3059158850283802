/*
 * Static builders that each return a new HashMap from parameter names to string values for one API
 * request. No state is shared between calls, so each caller owns the map it gets back and may add
 * to it. Keys are exact strings with mixed case, such as "pageno" beside "UserId", and every value
 * must already be a String, so numbers need converting first.
 */
package com.solnenex.cidyaf.api;

import java.util.HashMap;

public class URLParams {

    /**
     * HashMap accepts null values, so a null argument becomes an entry with a null value rather
     * than a missing key.
     */
    public static HashMap<String, String> forgotParams(String userName,String loginType) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserName", userName);
        hashMap.put("LoginType", loginType);
        return hashMap;
    }

    public static HashMap<String, String> messageParams(String pageno) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pageno", pageno);
        return hashMap;
    }
    public static HashMap<String, String> updateJournalListParams(String friendId,
            String text,String userId) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("FriendId", friendId);
        // The text argument is stored under "TemplateText".
        hashMap.put("TemplateText", text);
        hashMap.put("UserId", userId);
        return hashMap;
    }

    public static HashMap<String, String> getJournalListParams(String name,String pageno) {

        HashMap<String, String> hashMap = new HashMap<>();
        // The name argument goes under "FirstName", and the page number under a lowercase
        // "pageno".
        hashMap.put("FirstName", name);
        hashMap.put("pageno", pageno);
        return hashMap;
    }

    public static HashMap<String, String> journalParams(String userId, String pageno) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserId", userId);
        // The pageno argument is stored under the key "offset", not "pageno", unlike messageParams
        // and getJournalListParams.
        hashMap.put("offset", pageno);
        return hashMap;
    }

    public static HashMap<String, String> friendRecordParams(String friendId, String firstname,
            String lastName, String mobileNo, String email, String bycall, String gender,
            String phaseOfLife, String userId, String templateId) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("FriendId", friendId);
        hashMap.put("FirstName", firstname);
        hashMap.put("LastName", lastName);
        hashMap.put("MobileNo", mobileNo);
        hashMap.put("Email", email);
        // bycall is stored under "contactbyCall", the only key in this map that starts in
        // lowercase.
        hashMap.put("contactbyCall", bycall);
        hashMap.put("Gender", gender);
        hashMap.put("PhaseOfLife", phaseOfLife);
        hashMap.put("UserId", userId);
        hashMap.put("TemplateId", templateId);
        return hashMap;
    }

    public static HashMap<String, String> categoryParams(String categoryId,String subCategoryId) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("CategoryId", categoryId);
        hashMap.put("SubCategoryId", subCategoryId);
        return hashMap;
    }

   public static HashMap<String, String> summarizedParams(String userId) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserId", userId);
        return hashMap;
    }

    public static HashMap<String, String> loginParams(String username, String pass) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserName", username);
        hashMap.put("Password", pass);
        return hashMap;
    }
    public static HashMap<String, String> updateChurchParams(String userId, String churchId) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserId", userId);
        hashMap.put("ChurchId", churchId);
        return hashMap;
    }
    public static HashMap<String, String> registrationParams(String userName, String pass,
            String churchId,String loginType,String deviceId,String deviceType) {

        // The map carries six keys; the password is placed as given, with no transformation here.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserName", userName);
        hashMap.put("Password", pass);
        hashMap.put("ChurchId", churchId);
        hashMap.put("LoginType", loginType);
        hashMap.put("DeviceId", deviceId);
        hashMap.put("DeviceType", deviceType);

        return hashMap;
    }


}
