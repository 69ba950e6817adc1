/*
 * Posts a comment text for game_id, with parent_id passed along, and returns the server's integer
 * code_comment under the same key. Nothing is stored locally. A body without a JSON object, or a
 * reply without a response object, raises DataException.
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

public final class SendCommentOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        String text = request.getString("text");
        int game_id= request.getInt("game_id");
        int parent_id= request.getInt("parent_id");


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("text", text);
        params.put("token", token);
        params.put("game_id", String.valueOf(game_id));
        // parent_id goes out as its decimal string; this operation gives it no special meaning.
        params.put("parent_id", String.valueOf(parent_id));

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Everything outside the first '{' and the last '}' is dropped. A body lacking them,
            // or holding invalid JSON inside them, becomes DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }


        JSONObject json_obj = obj_response.optJSONObject("response");
        if (json_obj == null) throw new DataException();
        // optInt yields 0 when code_comment is absent or not numeric, so the caller gets 0 in that
        // case as well.
        int code=json_obj.optInt("code_comment");
        Log.d("test5", "SendComment code="+String.valueOf(code));


        //extract data from the returned json
        Bundle resultData = new Bundle();
        resultData.putInt("code_comment", code);

        return resultData;
    }

}
