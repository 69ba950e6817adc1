/*
 * Posts a login name with the token and the caller's API method. It returns the integer code from
 * the reply's response object as com.login.user. No local data is changed, and the reply is not
 * logged.
 */
package com.jalviria.topgames.TGService.Operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a login to the API and returns the result code. Runs on the RequestService thread.
 */
public final class LoginOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        String login = request.getString("login");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("login", login);
        params.put("token", token);

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params  );
        NetworkConnection.ConnectionResult result = networkConnection.execute();


        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Text outside the first '{' and the last '}' is dropped. A body lacking them, or
            // holding invalid JSON inside them, becomes DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }

        JSONObject json_obj = obj_response.optJSONObject("response");
        // A reply without a response object, or whose response is not an object, is treated as a
        // data error rather than as a login result.
        if (json_obj == null) throw new DataException();
        // optInt gives 0 when code is missing or not a number, so an absent code reaches the
        // caller as 0.
        int result_login=json_obj.optInt("code");

        //extract data from the returned json
        Bundle resultData = new Bundle();
        resultData.putInt("com.login.user", result_login);

        return resultData;
    }

}
