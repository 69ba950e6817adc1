/*
 * Registers a new user by sending the API method and a numeric language code, with no token. It
 * returns the created user as com.register.user. The reply's response object must exist, or
 * DataException is raised. When that object holds a code field, or when UserDescr parsing throws,
 * the Bundle carries null, so a null user means no user was created from the reply.
 */
package com.jalviria.topgames.TGService.Operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.Descr.UserDescr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String method = request.getString("method");
        int lang = request.getInt("lang");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        // lang is sent as its decimal string.
        params.put("lang", String.valueOf(lang));

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();


        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Text outside the first '{' and the last '}' is cut off. Missing braces or invalid
            // JSON become DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }


        JSONObject json_obj = obj_response.optJSONObject("response");
        if (json_obj == null) throw new DataException();

        // A response with a "code" field carries an error instead of a user
        UserDescr val=null;
        if (!json_obj.has("code")) {
            try {
                val = UserDescr.parseJSONObj(json_obj); }
            catch (JSONException e) {
                // A parse failure is printed and leaves val null, the same result the caller sees
                // for a reply with a code.
                e.printStackTrace();
            }
        }


        //extract data from the returned json
        Bundle resultData = new Bundle();
        resultData.putParcelable("com.register.user", val);

        return resultData;
    }

}
