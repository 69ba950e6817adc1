/*
 * Posts the token, method and app_ver, then builds a StatusDescr from the reply's response object
 * with StatusDescr.parseJSONObj. The result is returned as a Parcelable under "com.status". An
 * unreadable body or a missing response object throws DataException. A JSONException inside
 * parseJSONObj is only printed, and the method still returns a bundle.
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
import com.jalviria.topgames.Descr.StatusDescr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String token = request.getString("token");
        String method = request.getString("method");
        String app_ver = request.getString("app_ver");

        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("method", method);
        parameterMap.put("token", token);
        parameterMap.put("app_ver", app_ver);

        final NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(parameterMap);

        final NetworkConnection.ConnectionResult result = networkConnection.execute();

        JSONObject obj_response = null;
        try {
            String response = result.body;
            // From the first '{' to the last '}'. If the body has no '{', indexOf gives -1,
            // substring throws, and the call ends as DataException.
            String json_text = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            obj_response = new JSONObject(json_text);
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }

        // Logs the whole parsed reply under the tag "api" before any field is read.
        Log.d("api", "Service => " + obj_response.toString());

        StatusDescr val = null;
        JSONObject json_obj = obj_response.optJSONObject("response");
        if (json_obj == null) throw new DataException();
        try {
            val = StatusDescr.parseJSONObj(json_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Bundle bundle = new Bundle();
        // val is still null if parseJSONObj failed, so readers of "com.status" must handle a null
        // Parcelable.
        bundle.putParcelable("com.status", val);
        return bundle;
    }
}
