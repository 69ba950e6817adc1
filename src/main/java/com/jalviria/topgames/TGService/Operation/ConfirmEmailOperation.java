/*
 * Sends an e-mail confirmation code with the method name and token, and returns the integer under
 * response.code as "com.confirmemail.code". A body without an outer JSON object, unparsable JSON,
 * or a reply without a "response" object all raise DataException.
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

public final class ConfirmEmailOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String token = request.getString("token");
        String method = request.getString("method");
        // The request's "code" entry is posted under the same key. It is unrelated to the result
        // code read from the reply below.
        String code_confirm = request.getString("code");

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", method);
        parameters.put("code", code_confirm);
        parameters.put("token", token);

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

        if (obj_response.optJSONObject("response") == null) throw new DataException();
        // optInt gives 0 when "code" is absent, so a 0 result cannot be told apart from a missing
        // field.
        int code = obj_response.optJSONObject("response").optInt("code");
        Bundle bundle = new Bundle();
        bundle.putInt("com.confirmemail.code", code);

        return bundle;
    }
}
