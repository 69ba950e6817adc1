/*
 * Sends promo click statistics, the clicks string and an integer type, to the API with the token.
 * The reply is checked only for containing a JSON object; its contents are not read. A body
 * without a JSON object raises DataException, so a returned Bundle means the server answered with
 * parseable JSON.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendPromoStatOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        // clicks is passed through as given, with no formatting or checks here.
        String clicks = request.getString("clicks");
        int stat_type = request.getInt("type");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("token", token);
        params.put("clicks", clicks);
        params.put("type", String.valueOf(stat_type));

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        // Logged after the request has been sent, from a copy with the token removed.
        HashMap<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        Log.d("test5", logParams.toString());

        JSONObject  obj_response=null;
        try{
            String str = result.body;
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            // Keeps the text between the first '{' and the last '}'. A body lacking them, or
            // holding invalid JSON there, becomes DataException.
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }


        obj_response.optJSONObject("response");
        // The result carries the statistics type that was sent
        Bundle resultData = new Bundle();
        resultData.putInt("com.promo.send_promo_stat", stat_type);

        return resultData;
    }

}
