/*
 * Sends two JSON POSTs for a merchant's chat account through SCNetworkRequest. registerMerchant
 * creates the account from a vendor key, names, company name and merchant id, and hands back only
 * the id from a "200" reply. updateMerchant links an existing id to the company id saved under
 * "mid" and passes the raw reply on. Only the update call adds an Authorization header, built from
 * ApplicationLoader's token type and token.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.soldelor.sdk.pojo.GsonContextLoader;
import com.veldania.lisners.ServerResponse;
import com.veldania.pojo.CreateMerchantData;
import com.veldania.pojo.ServerData;
import com.veldania.seller.ApplicationLoader;

import java.util.HashMap;
import java.util.Map;

public class MerchantUtil {

    /**
     * @param ctx                     - Context
     * @param vendorKey               - Vendor Access key
     * @param fName                   - First Name of the mechant
     * @param lName                   - Last Name of the mechant
     * @param companyName             - Company Name of the mechant
     * @param mId                     - Merchant ID
     * @param registerMerchantResponse - Get the response from server
     */
    public static void registerMerchant(final Context ctx, final String vendorKey, final String fName, final String lName, final String companyName, final String mId, final ServerResponse registerMerchantResponse) {

        SCNetworkRequest.ResponseListener merchantlisner = new SCNetworkRequest.ResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                registerMerchantResponse.onError(error);
            }

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String serverresponse) {
                SCLog.debug("create mechant response=======" + serverresponse);
                // Success needs a non-null reply that Gson can parse, a code equal to the string
                // "200" and a non-null id; every other case, including exceptions from a missing
                // data object, falls through to onError with the raw reply as its message.
                if (serverresponse != null)
                    try {
                        ServerData data = GsonContextLoader.getGsonContext().fromJson(serverresponse, ServerData.class);
                        if ("200".equals(data.getCode())) {
                            if (data.getData().getHbId() != null) {
                                registerMerchantResponse.onResponse(data.getData().getHbId());
                                // Returning here keeps the fall-through onError below from also
                                // firing.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        SCLog.error(""+e);
                    }
                registerMerchantResponse.onError(new VolleyError(serverresponse));
            }

        };

        CreateMerchantData mdata = new CreateMerchantData();
        mdata.setVendorKey(vendorKey);
        mdata.setfName(fName);
        mdata.setlName(lName);
        // The company name is sent in the mName field.
        mdata.setmName(companyName);
        mdata.setmId(mId);
        String userjson = GsonContextLoader.getGsonContext().toJson(mdata);
        SCLog.debug("userjson===========" + userjson);
        SCNetworkRequest<String> request = new SCNetworkRequest<>(ctx, String.class, merchantlisner);
        // No Authorization header is added for this call, unlike updateMerchant.
        request.setRequestMethod(Request.Method.POST);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        request.setHeader(header);
        request.setBody(userjson);
        request.execute("https://merchant-chat.example/oyetalk/rest/soldelor/sdk/create/merchant");
    }

    public static void updateMerchant(final Context ctx, SharedPreferences sharePreference, String hbid,final ServerResponse updateMerchantResponse ){

        SCNetworkRequest.ResponseListener updatelisner = new SCNetworkRequest.ResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                SCLog.error("update merchant response=======" + error);
                updateMerchantResponse.onError(error);
            }

            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onResponse(String result) {
                SCLog.debug("update merchant response=======" + result);
                // Any reply, even an error body, is passed on as a response; failure is reported
                // only through the request's onError path.
                updateMerchantResponse.onResponse(result);

            }
        };
        CreateMerchantData mdata =  new CreateMerchantData();
        mdata.setHb_id(hbid);
        mdata.setSource("android");
        // Reads "mid" from the given preferences; if it is absent, company_id is set to null.
        mdata.setCompany_id(sharePreference.getString("mid",null));

        String userjson = GsonContextLoader.getGsonContext().toJson(mdata);
        SCLog.debug("userjson===========" + userjson);
        SCNetworkRequest<String> request = new SCNetworkRequest<>(ctx, String.class, updatelisner);
        request.setRequestMethod(Request.Method.POST);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("Authorization",ApplicationLoader.getTokenType() + " " + ApplicationLoader.getToken());
        request.setHeader(header);
        request.setBody(userjson);
        // Same endpoint as the status change in ChatConfigUtil, but posted with a different body.
        request.execute("https://chat-api.example/api/chat");


    }
}
