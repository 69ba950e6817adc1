/*
 * Adds or removes a user, choosing the backend method from the request type rather than from a
 * "method" entry. The token and user_id are posted, the reply is cut to its outer JSON object, and
 * the integer under response.code is returned as "com.setemail.code". Parse failures and a reply
 * without a "response" object raise DataException.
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
import com.jalviria.topgames.TGService.TGRequestFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControlFriendOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String token = request.getString("token");
        // user_id is read as a string and posted unchanged.
        String user_id = request.getString("user_id");
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("token", token);
        parameters.put("user_id", user_id);
        // Only REQUEST_TYPE_USER_ADD and REQUEST_TYPE_USER_DEL set a method; any other type posts
        // no "method" parameter at all.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_ADD)
            parameters.put("method", "users.addUser");
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_DEL)
            parameters.put("method", "users.delUser");

        NetworkConnection networkConnection = new NetworkConnection(context, "http://backend.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(parameters);

        NetworkConnection.ConnectionResult result = networkConnection.execute();

        JSONObject obj_response = null;
        try {
            String tmp = result.body;
            String str = tmp.substring(tmp.indexOf("{"), tmp.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }
        Log.d("api", "Service control friend => " + obj_response.toString());
        Bundle bundle = new Bundle();
        if (obj_response.optJSONObject("response") == null) throw new DataException();
        int code = obj_response.optJSONObject("response").optInt("code");
        // Callers read the result under "com.setemail.code", and a 0 there means the code was zero
        // or missing.
        bundle.putInt("com.setemail.code", code);
        return bundle;
    }
}
