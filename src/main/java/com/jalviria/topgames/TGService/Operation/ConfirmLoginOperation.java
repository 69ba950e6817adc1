/*
 * Posts a confirmation code together with a login and token, and returns a UserDescr under
 * "com.confirmlogin.code". The reply's "response" object is read one of two ways. If it has a
 * "code" key, only that code is kept; otherwise the object is parsed as a full user. Cut or parse
 * failures of the whole reply, and a missing "response" object, raise DataException.
 */
package com.jalviria.topgames.TGService.Operation;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.Descr.UserDescr;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmLoginOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String token = request.getString("token");
        String method = request.getString("method");
        String code_confirm = request.getString("code");
        String login = request.getString("login");
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("method", method);
        parameters.put("code", code_confirm);
        parameters.put("token", token);
        parameters.put("login", login);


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

        JSONObject json_obj = obj_response.optJSONObject("response");
        if (json_obj == null) throw new DataException();

        UserDescr val = null;
        // The presence of "code", not its value, picks the branch, so {"code":0} still takes the
        // code path and yields mId 0.
        if (!json_obj.has("code")) {
            try {
                val = UserDescr.parseJSONObj(json_obj);   //функция разбора
            } catch (JSONException e) {
                // A parse failure here is only printed, which leaves val null in the returned
                // bundle.
                e.printStackTrace();
            }

        } else {
            // error response: the code is carried in mId
            val = new UserDescr();
            // The code is stored in the mId field, so callers read that field to tell a user from
            // a code; for example, code 3 arrives as mId 3.
            val.mId = json_obj.optInt("code");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.confirmlogin.code", val);

        return bundle;
    }
}
