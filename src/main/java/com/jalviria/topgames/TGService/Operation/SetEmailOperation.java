/*
 * Posts an e-mail change (method, token and email_new) and returns the integer at response.code in
 * a bundle under "com.setemail.code". A body without a readable JSON object, or a reply without a
 * response object, makes the call throw DataException. Callers thus see either a code or an
 * exception.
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

public final class SetEmailOperation implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String token = request.getString("token");
        String method = request.getString("method");
        String email_new = request.getString("email_new");

        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("method", method);
        parameterMap.put("email_new", email_new);
        parameterMap.put("token", token);

        final NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(parameterMap);

        final NetworkConnection.ConnectionResult result = networkConnection.execute();

        JSONObject obj_response = null;
        try {
            String response = result.body;
            // Cuts from the first '{' through the last '}' to drop surrounding output. If there is
            // no '{', indexOf returns -1, substring throws, and that becomes DataException.
            String json_text = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            obj_response = new JSONObject(json_text);
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }

        // This guards the dereference on the next line. optInt gives 0 when code is missing or not
        // numeric.
        if (obj_response.optJSONObject("response") == null) throw new DataException();
        int code = obj_response.optJSONObject("response").optInt("code");

        final Bundle bundle = new Bundle();
        bundle.putInt("com.setemail.code", code);
        return bundle;
    }
}
