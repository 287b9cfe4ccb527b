/*
 * Exposes each survey API action as a small static method that passes its JSON body, action name
 * and extra query parameters to APIexecutePost. APIexecutePost checks connectivity first, showing
 * a toast and returning null when offline. It then builds the URL from the server_url resource,
 * signs the method, URL and body with HMAC-SHA256 using the enka_api_private_key resource, appends
 * identifier and token, and posts through Network.postDataOkHttp. The signature covers only the
 * URL as built before identifier and token, so any new query parameter has to be added before the
 * hash is computed, or the signature will not cover it.
 */
package com.QUAVORIO.hitra1ka.System;

import android.content.Context;
import android.util.Log;

import com.QUAVORIO.hitra1ka.Libs.generalLib;
import com.QUAVORIO.hitra1ka.R;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ServerCommunication {
    public static String PostLogin(Context appContext, JSONObject jsonObject) {
        // The "" + prefix turns a null locale into "null", so equals cannot throw. Any locale
        // other than exactly "sl_SI" adds regFromEnglish=1; for example, "en_US" gives
        // "&regFromEnglish=1", and "sl_SI" adds nothing.
        return APIexecutePost(appContext, jsonObject, "checkLoginApp", ("" + generalLib.getLocale(appContext)).equals("sl_SI") ? null : "&regFromEnglish=1");
    }

    public static String PostVprasalnik(Context appContext, JSONObject jsonObject) {
        return APIexecutePost(appContext, jsonObject, "createSurvey", null);
    }

    /**
     * surveyID is concatenated as is, without URL encoding, so a null ID becomes "&ank_id=null".
     * The survey-specific wrappers below follow the same pattern.
     */
    public static String PostDeleteVprasalnik(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "deleteSurvey", "&ank_id=" + surveyID);
    }

    public static String PostRezultati(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "getSurveyFrequencies", "&ank_id=" + surveyID);
    }

    public static String PostGetSurvey(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "getSurvey", "&ank_id=" + surveyID);
    }

    public static String PostUpdateSurvey(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "updateSurvey", "&ank_id=" + surveyID);
    }

    public static String PostUpdateOrCreateOption(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "updateOrCreateOption", "&ank_id=" + surveyID);
    }

    public static String PostDeleteOption(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "deleteOption", "&ank_id=" + surveyID);
    }

    public static String PostDeleteQuestion(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "deleteQuestion", "&ank_id=" + surveyID);
    }

    public static String PostCopyQuestion(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "copyQuestion", "&ank_id=" + surveyID);
    }

    public static String PostCopySurvey(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "copySurvey", "&ank_id=" + surveyID);
    }

    public static String PostUpdateQuestionOrder(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "updateQuestionOrder", "&ank_id=" + surveyID);
    }

    public static String PostCreateQuestion(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "createQuestion", "&ank_id=" + surveyID);
    }

    public static String PostUpdateQuestion(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "updateQuestion", "&ank_id=" + surveyID);
    }

    public static String PostJavnePovezave(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "getSurveyHashes", "&ank_id=" + surveyID);
    }

    public static String PostDeleteLink(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "deleteLink", "&ank_id=" + surveyID);
    }

    public static String PostAddLink(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "addLink", "&ank_id=" + surveyID);
    }

    public static String PostDashboardVprasalnika(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "getSurveyDashboard", "&ank_id=" + surveyID);
    }

    public static String PostSpremembaAktivnosi(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "SurveyActivation", "&ank_id=" + surveyID);
    }

    public static String PostBlockRepeatedIP(Context appContext, JSONObject jsonObject, String surveyID) {
        return APIexecutePost(appContext, jsonObject, "BlockRepeatedIP", "&ank_id=" + surveyID);
    }

    public static String PostLanguageChange(Context appContext, JSONObject jsonObject) {
        return APIexecutePost(appContext, jsonObject, "languageChange", null);
    }


    /**
     * Each parameter is optional and has its own sentinel: a null surveyID, a limit of 0 and a
     * mobile_created of -1 are left out. For example, surveyID "12", limit 0 and mobile_created 1
     * give "&ank_id=12&mobile_created=1". When all three are left out, the empty string is
     * appended and changes nothing.
     */
    public static String PostSeznamVsehVprasalnikov(Context appContext, JSONObject jsonObject, String surveyID, int limit, int mobile_created) {
        String add="";
        if (surveyID!=null) {
            add+="&ank_id=" + surveyID;
        }
        if (limit!=0) {
            add+="&limit=" + limit;
        }
        if (mobile_created!=-1) {
            add+="&mobile_created=" + mobile_created;
        }

        return APIexecutePost(appContext, jsonObject, "getSurveyList", add);
    }

    private static String APIexecutePost(Context appContext, JSONObject jsonObject, String action, String additionalRequestParams)
    {
        String generatedHash;
        String finalString;

        // Passing true makes an offline state show the toast, and no request is attempted.
        if (Network.checkMobileInternet(appContext, true)) {
            // For example, action "getSurvey" with "&ank_id=5" gives server_url +
            // "admin/survey/api/api.php?action=getSurvey&ank_id=5" as the signed part of the URL.
            finalString=appContext.getString(R.string.server_url) + "admin/survey/api/api.php?action=" + action;

            if (additionalRequestParams!=null) {
                finalString += additionalRequestParams;
            }

            // The signed message is the request method, the URL so far and the JSON body
            generatedHash=HMAC_SHA256(appContext.getString(R.string.enka_api_private_key), "POST" + finalString + jsonObject.toString());

            // Append the rest
            finalString += "&identifier=mobileApp";
            // If HMAC_SHA256 failed and returned null, the concatenation sends the literal text
            // "token=null".
            finalString+="&token="+generatedHash;

            // The same jsonObject that was signed is sent as the body, so the body the server
            // receives matches the one that was hashed.
            return Network.postDataOkHttp(finalString, jsonObject);
        } else {
            return null;
        }
    }

    /**
     * The key bytes come from getBytes() with the platform default charset, while the message is
     * encoded as UTF-8. The 32-byte digest becomes a 64-character lowercase hex string. Any
     * exception is logged and gives null.
     */
    private static String HMAC_SHA256(String secret, String message) {
        String hash;

        try {
            Mac sha256_HMAC=Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key=new SecretKeySpec(secret.getBytes(),"HmacSHA256");
            sha256_HMAC.init(secret_key);

            hash=bytesToHex(sha256_HMAC.doFinal(message.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.e("hitra1ka", "HMAC_SHA256 "+e);
            return null;
        }

        return hash;
    }

    private static String bytesToHex(byte[] byteArray) {
        StringBuilder result=new StringBuilder();
        for (byte b : byteArray) {
            // For a byte, %02x formats negative values as unsigned and pads to two digits, so the
            // bytes {0x0a, -1} become "0aff".
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

}
