/*
 * Reconciles installed non-system apps with the server and with the local records in DataSource.
 * Apps already known locally are sent with games.updGame. New apps go through games.addGame, and
 * when that answers 1 their icon follows as Base64 PNG through games.addGameImage. Afterwards
 * every game DataSource lists for deletion is sent with games.delGame. A local record changes only
 * after its server call returns the success code. execute stores the token and context in fields
 * before syncGame reads them.
 */
package com.jalviria.topgames.TGService.Operation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.DB.DataSource;
import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncGameOperation  implements RequestService.Operation {
    /**
     * Set at the start of each execute and read by every syncGame call, so syncGame depends on
     * execute having run first.
     */
    private String mToken;
    private Context mContext;

    @Override
    public Bundle execute(Context pContext, Request request) throws DataException {
        mToken = request.getString("token");
        mContext = pContext;

        PackageManager pack_mng = mContext.getPackageManager();
        List<ApplicationInfo> packages = pack_mng.getInstalledApplications(PackageManager.GET_ACTIVITIES);

        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                Log.d("test4", "--------------" + packageInfo.packageName + "------");

                if (DataSource.existLocalGame(packageInfo.packageName)) {
                    int code = this.syncGame(packageInfo.packageName, "games.updGame", null);
                    // updGame reports success as 0. Any other code, including -1, leaves the local
                    // record untouched, so the next run sends the update again.
                    if (code == 0) {
                        Log.d("test4", "--> " + packageInfo.packageName + "  upd to server");
                        DataSource.updateLocalGame(packageInfo.packageName);
                        Log.d("test4", "--> " + packageInfo.packageName + "  upd to local");
                    }

                    Log.d("test4", "-> update         " + packageInfo.packageName);
                } else {
                    Log.d("test4", "-> add start");
                    Drawable image = packageInfo.loadIcon(pack_mng);
                    Bitmap bitmap;
                    if (image instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) image).getBitmap();
                    } else {
                        // Adaptive and vector icons are drawn on a bitmap of their own size
                        bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        image.draw(new Canvas(bitmap));
                    }

                    // The initial capacity is the uncompressed pixel size, rowBytes × height. For
                    // a 48×48 ARGB_8888 icon that is 192 × 48 = 9216 bytes. The stream still grows
                    // if more is written.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmap.getRowBytes() * bitmap.getHeight());

                    // PNG is lossless, so Android ignores the quality value 90. A failure is only
                    // logged, and whatever bytes were written are still used.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                    if (!compressed) {
                        Log.e("test5", "Bitmap compression failed");
                    }

                    byte[] icon_png = baos.toByteArray();

                    // The icon is encoded before this call but sent only when addGame answers 1.
                    // An answer of 0 records the game locally without an image. Any other code
                    // leaves the game for a later run.
                    int code = this.syncGame(packageInfo.packageName, "games.addGame", null);
                    if (code == 0) {
                        Log.d("test4", "--> " + packageInfo.packageName + "  added to server");
                        DataSource.addLocalGame(packageInfo.packageName);
                        Log.d("test4", "--> " + packageInfo.packageName + "  added to local");
                    } else if (code == 1) {
                        String game_img = Base64.encodeBytes(icon_png);
                        code = this.syncGame(packageInfo.packageName, "games.addGameImage", game_img);
                        // For addGameImage, 1 means success, unlike addGame. Only then is the game
                        // recorded locally.
                        if (code == 1) {
                            Log.d("test4", "--> " + packageInfo.packageName + "  added image to server");
                            DataSource.addLocalGame(packageInfo.packageName);
                            Log.d("test4", "--> " + packageInfo.packageName + "  added image to local");
                        }
                    }
                }
            }
        }

        // Deleted games are removed from the server first. The local row goes only when delGame
        // returns 1, so failed deletions stay listed and are retried next run.
        ArrayList<String> games =  DataSource.getLocalGamesDelete();
        for (String game_code : games) {
            Log.d("test4", "--------------" + game_code + "---------");

            Log.d("test4", "-> delete");
            int code = this.syncGame(game_code, "games.delGame", null);
            if (code == 1) {
                Log.d("test4", "-> deleted from server");
                DataSource.deleteLocalGame(game_code);
                Log.d("test4", "-> deleted from local");
            }
        }

        return null;
    }

    /**
     * Posts method, token and g_code, plus g_image only when one is given. Returns response.code,
     * or -1 on a connection failure, a body with no parsable JSON object, or a missing code.
     */
    private int syncGame(String pGameCode, String pMethod, String pGameImg) {
        final HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("method", pMethod);
        parameterMap.put("token", mToken);
        parameterMap.put("g_code", pGameCode);
        if (pGameImg != null) {
            parameterMap.put("g_image", pGameImg);
        }

        final NetworkConnection networkConnection = new NetworkConnection(mContext, "http://api.example/api.php");
        networkConnection.setMethod(NetworkConnection.Method.POST);
        networkConnection.setParameters(parameterMap);

        Log.d("test4", "method=" + pMethod + ", g_code=" + pGameCode);

        NetworkConnection.ConnectionResult result;
        try {
            result = networkConnection.execute();
        } catch (ConnectionException e) {
            e.printStackTrace();
            return -1;
        }

        JSONObject obj_response = null;
        try {
            String response = result.body;
            String json_text = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            obj_response = new JSONObject(json_text);
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return -1;
        }

        Log.d("api", "Service => " + obj_response.toString());

        // A reply without a response code counts as not synced, like a connection error
        int code = -1;
        try {
            code = obj_response.getJSONObject("response").getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }
}
