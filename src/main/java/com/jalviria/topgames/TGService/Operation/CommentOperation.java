/*
 * Fetches one batch of comments for an item and stores it in the local DataSource, replacing the
 * stored comments of the given type when the request is the first batch. The reply's outer JSON
 * object is cut from the body, its "response" array is parsed by CommentDescr.parseJSONArr, and
 * the rows are added together with the reply's "g_page_next" value. The returned Bundle only says,
 * under "first_page", whether the old rows were cleared.
 */
package com.jalviria.topgames.TGService.Operation;

import static com.jalviria.topgames.TGService.TGConstant.COMMENT_MAX;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.CommentDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {


        String token = request.getString("token");
        String method = request.getString("method");
        // id is sent to the server and is also compared with COMMENT_MAX to detect the first
        // batch.
        int id = request.getInt("id");
        // type is never sent to the server; it only selects which stored comment group is cleared
        // and filled.
        int type = request.getInt("type");

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", method);
        parameters.put("token", token);
        parameters.put("id", String.valueOf(id));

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
        Log.d("api", "Param => method=" + method + ", id=" + id);
        Log.d("api", "Service => " + result.body.toString());

        // optJSONArray returns null when "response" is absent or not an array, and that null is
        // passed to parseJSONArr as is.
        JSONArray json_arr = obj_response.optJSONArray("response");

        ArrayList<CommentDescr> arr = null;
        try {
            arr = CommentDescr.parseJSONArr(json_arr);   //функция разбора
        } catch (JSONException e) {
            throw new DataException();
        }
        // Deletion runs only after parsing has succeeded, so a reply that fails to parse leaves
        // the stored comments untouched.
        if (id == COMMENT_MAX) {
            DataSource.delCommentsByConcept(type);
        }
        // optInt yields 0 when "g_page_next" is missing from the reply.
        DataSource.addCommentsByConcept(arr, type, obj_response.optInt("g_page_next"));
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_page", id == COMMENT_MAX);
        return bundle;
    }
}
