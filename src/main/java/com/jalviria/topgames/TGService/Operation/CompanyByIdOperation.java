/*
 * Requests one company record by id, parses the reply's "response" object with
 * CompanyDescr.parseJSONObj and returns it as the Parcelable "company". Transport failures and cut
 * or parse failures of the whole reply become DataException. A failure inside parseJSONObj is only
 * printed, so the bundle then holds a null company.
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
import com.jalviria.topgames.Descr.CompanyDescr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyByIdOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {


        String token = request.getString("token");
        String method = request.getString("method");
        int id = request.getInt("id");

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", method);
        parameters.put("token", token);
        parameters.put("id", String.valueOf(id));
        // Logs the method and id before sending; the token is left out of this log line.
        Log.d("api", "Param => method=" + method + ", id=" + id);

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
        Log.d("api", "Service => " + obj_response.toString());


        // json_obj is null when the reply has no "response" object, and it is handed to the parser
        // unchanged.
        JSONObject json_obj = obj_response.optJSONObject("response");

        CompanyDescr obj = null;
        try {
            obj = CompanyDescr.parseJSONObj(json_obj);   //функция разбора
        } catch (JSONException e) {
            // Swallowing the exception here leaves obj null, so a reader of "company" can receive
            // null.
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("company", obj);

        return bundle;
    }
}
