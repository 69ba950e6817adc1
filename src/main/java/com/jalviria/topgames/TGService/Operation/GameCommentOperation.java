/*
 * Loads one batch of comments for a game identified by game_id and caches it in DataSource. The
 * values id and parent are passed to the API unchanged. A parent equal to GAME_COMMENT_MAX starts
 * a fresh listing: cached comments for that game are deleted first, and the result reports
 * first_page true. The server's g_page_next value is stored with the comments, and a g_edit value,
 * when present, is saved separately through DataSource.setCommentEdit.
 */
package com.jalviria.topgames.TGService.Operation;

import static com.jalviria.topgames.TGService.TGConstant.GAME_COMMENT_MAX;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.GameCommentDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads comments of a game from the API and stores them in the local database.
 * Runs on the RequestService thread.
 */
public final class GameCommentOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        // Getting the request parameters and adding them to the request (POST method)
        String token = request.getString("token");
        String method = request.getString("method");
        int game_id = request.getInt("game_id");
        int id = request.getInt("id");
        int parent = request.getInt("parent");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("token", token);
        params.put("id", String.valueOf(id));
        params.put("parent", String.valueOf(parent));
        params.put("game_id", String.valueOf(game_id));

        NetworkConnection networkConnection = new NetworkConnection(context, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(params);
        NetworkConnection.ConnectionResult result = networkConnection.execute();


        JSONObject  obj_response=null;
        try{
            String str = result.body;
            // Keeps only the text from the first '{' to the last '}'. A body lacking them, or
            // holding invalid JSON between them, becomes DataException.
            str = str.substring(str.indexOf("{"), str.lastIndexOf("}") + 1);
            obj_response = new JSONObject(str);
        }
        catch (JSONException | StringIndexOutOfBoundsException e) {
            throw new DataException();
        }
        Log.d("api", "Service => "+obj_response.toString());


        JSONArray json_arr = obj_response.optJSONArray("response");
        ArrayList<GameCommentDescr> arr=null;
        try {
            arr = GameCommentDescr.parseJSONArr(json_arr); }
        catch (JSONException e) {
            throw new DataException();
        }

        // parent 1000000 marks the first page
        if (parent == GAME_COMMENT_MAX) DataSource.delCommentsByGame(game_id);
        // g_page_next is read with optInt, so a missing field is stored as 0.
        DataSource.addComments(arr, game_id, obj_response.optInt("g_page_next"));
        // The has() check means a reply without g_edit leaves the stored edit value unchanged
        // instead of writing 0.
        if (obj_response.has("g_edit")) DataSource.setCommentEdit(obj_response.optInt("g_edit"));

        //extract data from the returned json
        Bundle resultData = new Bundle();
        // Uses the same test as the delete above, so the caller can tell a fresh list from an
        // appended batch.
        resultData.putBoolean("first_page", parent == GAME_COMMENT_MAX);

        return resultData;
    }

}
