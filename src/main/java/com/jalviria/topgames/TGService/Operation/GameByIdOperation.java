/*
 * Fetches one game by numeric id with the caller-supplied API method and token, and hands it back
 * as the parcelable game without touching the local database. The response array is parsed with
 * TopGamesDescr.parseJSONArr. Any missing, empty or unparseable response ends in DataException.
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
import com.jalviria.topgames.Descr.TopGamesDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a single game by its id from the API. Runs on the RequestService thread.
 */
public final class GameByIdOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        int id = request.getInt("id");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("token", token);
        params.put("id", String.valueOf(id));
        // The token is removed only from a copy, so the sent parameters keep it while the log line
        // does not.
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d("api", "Param => "+logParams.toString());

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();


        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Text outside the first '{' and the last '}' is cut off. A body without such braces,
            // or with invalid JSON between them, becomes DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }
        Log.d("api", "Service => "+obj_response.toString());


        JSONArray json_arr = obj_response.optJSONArray("response");
        // An unknown id gives no game
        if (json_arr == null || json_arr.length() == 0) throw new DataException();
        ArrayList<TopGamesDescr> arr=null;
        try {
            arr = TopGamesDescr.parseJSONArr(json_arr); }
        catch (JSONException e) {
            throw new DataException();
        }

        //extract data from the returned json
        Bundle resultData = new Bundle();
        // Only the first parsed game is returned; any further entries in the array are dropped.
        resultData.putParcelable("game", arr.get(0));

        return resultData;
    }

}
