/*
 * Fetches the promo list with only method and token and parses the response array into PromoDescr
 * entries. It passes all of them to DataSource.refreshPromo. Callers read the promos back from the
 * database, since no Bundle is returned. Parse failures raise DataException before refreshPromo
 * runs, so the stored promos stay untouched when the reply is bad.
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
import com.jalviria.topgames.Descr.PromoDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads promo entries from the API and refreshes them in the local database.
 * Runs on the RequestService thread.
 */
public final class PromoOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("token", token);

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();


        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Keeps the text from the first '{' to the last '}'. A body lacking them, or holding
            // invalid JSON there, becomes DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }
        Log.d("api", "Service => "+obj_response.toString());


        // optJSONArray gives null when response is absent or is not an array.
        JSONArray json_arr = obj_response.optJSONArray("response");
        ArrayList<PromoDescr> arr=null;
        try {
            arr = PromoDescr.parseJSONArr(json_arr); }
        catch (JSONException e) {
            throw new DataException();
        }


        // The whole parsed list is handed over in one call, with no paging.
        DataSource.refreshPromo(arr);

        // No result data is returned
        return null;
    }

}
