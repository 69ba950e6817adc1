/*
 * Maps the request type to one of the users.* API methods and posts it with the token and page
 * number. The reply becomes a list of FriendDescr rows, cached in DataSource under that same
 * request type. Page 1 clears that type's cached rows before adding, so page 1 replaces the list
 * and later pages append to it. The caller learns only whether another page exists, through the
 * boolean com.list.nextpage in the returned Bundle.
 */
package com.jalviria.topgames.TGService.Operation;

import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TAB_REQUEST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_ACTIVE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_COMMENT;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_MODERATOR;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_RATING;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.FriendDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of users (friends, friend requests, user tops or search results) from the API
 * and stores it in the local database. Runs on the RequestService thread.
 */
public final class FriendOperation implements RequestService.Operation {

    /**
     * Throws DataException when the body holds no parseable JSON object or when the response array
     * fails to parse. ConnectionException comes from the network call itself.
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String token = request.getString("token");
        int page = request.getInt("page");
        String method="";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("page",String.valueOf(page));
        // Request types are compared by value. A type that matches none of these branches leaves
        // method empty and sends no method parameter at all.
        if (request.getRequestType() ==  TAB_FRIEND) {
            method = "users.getFriends";
            params.put("method", method);
        }
        else if (request.getRequestType() ==  TAB_REQUEST) {
            method = "users.getRequests";
            params.put("method", method);
        }
        else if (request.getRequestType() ==  TAB_TOP_RATING) {
            method = "users.getUserTop";
            params.put("method", method);
        }
        else if (request.getRequestType() ==  TAB_TOP_ACTIVE) {
            method = "users.getUserTopActive";
            params.put("method", method);
        }
        else if (request.getRequestType() ==  TAB_TOP_MODERATOR) {
            method = "users.getUserTopModerator";
            params.put("method", method);
        }
        else if (request.getRequestType() ==  TAB_TOP_COMMENT) {
            method = "users.getUserTopComment";
            params.put("method", method);
        }

        else if (request.getRequestType() ==  TAB_SEARCH_USER) {
            method = "users.getUsersByName";
            params.put("method", method);
        }

        // Only the user search carries the login text; the other tabs send just token, page and
        // method.
        if (request.getRequestType() ==  TAB_SEARCH_USER){
            String user_search = request.getString("user_login_search");
            params.put("user_login_search", user_search);
        }

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        // The body may contain extra text around the JSON object
        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Keeps everything from the first '{' through the last '}', so 'x{"response":[]}y'
            // becomes '{"response":[]}'. A body with no '{', or with its last '}' before the first
            // '{', makes substring throw StringIndexOutOfBoundsException, which becomes
            // DataException below.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }
        Log.d("api", "Service => "+request.getRequestType()+" "+obj_response.toString());

        // optJSONArray gives null when response is missing or is not an array.
        JSONArray json_arr = obj_response.optJSONArray("response");
        ArrayList<FriendDescr> arr=null;
        try {
            arr = FriendDescr.parseJSONArr(json_arr);
        } catch (JSONException e) {
            throw new DataException();
        }

        // Clearing happens only after parsing succeeds, so a failed page 1 leaves the old cached
        // rows for this type in place.
        if (page==1) DataSource.delUsers(request.getRequestType());
        DataSource.addUsers(arr, request.getRequestType());

        boolean flag_page=false;
        // optInt yields 0 for a missing or non-numeric g_page_next, so only an explicit 1 reports
        // a further page.
        if (obj_response.optInt("g_page_next")==1) flag_page=true;

        //extract data from the returned json
        Bundle resultData = new Bundle();
        resultData.putBoolean("com.list.nextpage", flag_page);

        return resultData;
    }

}
