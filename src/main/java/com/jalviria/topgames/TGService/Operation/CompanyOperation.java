/*
 * Loads one page of the company list, stores it in DataSource and reports whether another page
 * exists. The reply is cut to its outer JSON object and the "response" array goes through
 * CompanyDescr.parseJSONArr. Rows are written only after parsing succeeds, and page 1 first clears
 * the stored companies so that a refresh starts from an empty list. The Bundle carries
 * "com.list.nextpage", which is true only when the reply's "g_page_next" equals 1.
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
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.CompanyDescr;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanyOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {


        String token = request.getString("token");
        String method = request.getString("method");
        // Pages count from 1 here, since page 1 is the value that triggers clearing.
        int page = request.getInt("page");

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", method);
        parameters.put("token", token);
        parameters.put("page", String.valueOf(page));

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

        JSONArray json_arr = obj_response.optJSONArray("response");

        ArrayList<CompanyDescr> arr = null;
        try {
            arr = CompanyDescr.parseJSONArr(json_arr);   //функция разбора
        } catch (JSONException e) {
            throw new DataException();
        }
        // Any page other than 1 adds its rows to whatever is already stored from earlier calls.
        if (page == 1) DataSource.delCompany();
        DataSource.addCompany(arr);

        boolean flag_page = false;

        // A missing key gives 0, and any value other than 1, such as 2, also yields false.
        if (obj_response.optInt("g_page_next") == 1) {
            flag_page = true;
        } else {
            flag_page = false;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.list.nextpage", flag_page);

        return bundle;
    }
}
