/*
 * Loads one page of games for a list group and caches it in DataSource under that group number. It
 * reports through com.list.nextpage whether the server has another page. The request type picks
 * one extra filter: a user id for a user's games, a parent id for a company's games, or search
 * text for a name lookup. Other types send only method, token, page and group. Page 1 clears the
 * group's cached games before storing, so paging builds one list that the next page-1 load
 * replaces.
 */
package com.jalviria.topgames.TGService.Operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of games for a group from the API and stores it in the local database.
 * Runs on the RequestService thread.
 */
public final class GameOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        int parent_id = 0;
        String text=null;
        int page = request.getInt("page");
        int group = request.getInt("group");
        // parent_id is read only for the two types that send it; otherwise it stays 0 and is never
        // sent.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_GET_USER_GAMES || request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_GET_COMPANY_GAMES)
            parent_id = request.getInt("parent_id");
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_BY_NAME) text = request.getString("text");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("token", token);
        params.put("page", String.valueOf(page));
        params.put("group", String.valueOf(group));
        // The same parent_id value goes out under different keys: user_id for user games and
        // parent_id for company games.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_GET_USER_GAMES)
            params.put("user_id", String.valueOf(parent_id));
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_GET_COMPANY_GAMES)
            params.put("parent_id", String.valueOf(parent_id));
        else  if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_BY_NAME)
            params.put("text", text);

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();
        // The token is removed from a copy only, after the request has already gone out with it.
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d("api", "Param => "+logParams.toString());
        Log.d("api", "Page => "+page);
        // Logs the raw body before trimming, including any text around the JSON.
        Log.d("api", "Service => "+result.body.toString());



        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Keeps the span from the first '{' to the last '}'. Missing braces or invalid JSON
            // there become DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }


        Log.d("api", "Page => "+page);
        JSONArray json_arr = obj_response.optJSONArray("response");
        ArrayList<TopGamesDescr> arr=null;
        try {
            arr = TopGamesDescr.parseJSONArr(json_arr); }
        catch (JSONException e) {
            throw new DataException();
        }

        // Runs only after parsing succeeds, so a failed page 1 leaves the group's previous games
        // cached.
        if (page==1) DataSource.delTop(group);
        DataSource.addGames(arr, group);

        boolean flag_page=false;
        // Only an explicit 1 in g_page_next sets the flag; a missing field reads as 0.
        if (obj_response.optInt("g_page_next")==1) flag_page=true;

        //extract data from the returned json
        Bundle resultData = new Bundle();
        resultData.putBoolean("com.list.nextpage", flag_page);

        return resultData;
    }

}
