/*
 * Posts a mark request for a single game, sending method, token and game_id (converted to a
 * string). The reply is parsed as a JSON object only to check it, and nothing from it is read.
 * execute always returns null, and only a ConnectionException reaches the caller.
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

public final class SetGameMarkOperation implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String token = request.getString("token");
        String method = request.getString("method");
        int game_id = request.getInt("game_id");

        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("method", method);
        parameterMap.put("game_id", String.valueOf(game_id));
        parameterMap.put("token", token);

        final NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(parameterMap);

        final NetworkConnection.ConnectionResult result = networkConnection.execute();

        try {
            String response = result.body;
            // Keeps the first '{' through the last '}', so xx{"a":1}yy becomes {"a":1}. A
            // JSONException here is printed, not rethrown.
            String json_text = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            new JSONObject(json_text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
