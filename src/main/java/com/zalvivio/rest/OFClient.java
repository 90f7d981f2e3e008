/*
 * Sends the app's REST calls through one shared asynchronous HTTP client and lets reads be
 * answered from a disk cache. configureHost sets the static base URL from an asset, and it must
 * run before any request builds a URL. Every call then goes through global. global adds the "api"
 * parameter and the user token header, checks the cache on a background thread, and on a miss
 * sends the GET, POST, PUT or DELETE from the UI thread to the handler. The endpoint helpers build
 * form parameters, some change local model objects at once, and then call get, post, put or
 * delete.
 */
package com.zalvivio.rest;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFDiskCache;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Feat;
import com.zalvivio.models.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OFClient {

  /**
   * Holds the base URL, with no trailing path. It is set only by configureHost and read by
   * getAbsoluteUrl on every request.
   */
  private static String ROOT_URL ;

  public static enum OFRequestType {
    REQUEST_GET,
    REQUEST_POST,
    REQUEST_PUT,
    REQUEST_DELETE
  }

  public static enum OFCachePolicy {
    DO_NOT_LOAD_FROM_CACHE,
    FROM_CACHE_IF_EXISTS
  }

  /**
   * This one client is shared by all requests, so a header added in global stays on it for later
   * calls until clearCookies replaces it.
   */
  private static AsyncHttpClient client = new AsyncHttpClient();

  public static String getAbsoluteUrl(String relativeUrl){
    return ROOT_URL+relativeUrl;
  }

  public static void configureHost(Context c){
    AssetManager am = c.getAssets();

    // The first line of the debug_api.txt asset overrides the host. A missing asset, a read error
    // or an empty file all fall back to the default URL in the catch blocks.
    try (InputStream debug_api = am.open("debug_api.txt")) {
      try {
        ROOT_URL =  convertStreamToString(debug_api);
      }catch (Exception e){
        e.printStackTrace();
        ROOT_URL="https://www.host.example";
      }
    }catch (Exception e){
      e.printStackTrace();
      ROOT_URL="https://www.host.example";
    }
  }

  public static String convertStreamToString(InputStream is)
      throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    // Only the first line is read. On an empty stream line is null, and the call below throws,
    // which configureHost catches.
    String line = reader.readLine();

    return line.toString();

  }

  public static void global(final String url, RequestParams params, final OFRequestType requestType, final OFCachePolicy cachePolicy, final OFAsyncHttpResponseHandler responseHandler){

    if(params == null){
      params = new RequestParams();
    }
    // The version parameter is added to the caller's own RequestParams object, so it becomes part
    // of both the cache key and the request body or query.
    params.put("api", "v3");

    // The token header is set only when a token exists. If it is absent later, a token set earlier
    // still stays on the shared client.
    if(OFHelper.helper() != null && OFHelper.helper().userToken() != null)
      client.addHeader("X-API-KEY", OFHelper.helper().userToken());

    // Serves only as the cache key and handler.url, and the request itself sends the params
    // separately. For "/users/username_unique.json" it is ROOT_URL, that path and the string form
    // of the username and api parameters joined together.
    final String full_url=OFClient.getAbsoluteUrl(url)+params.toString();

    // loopj needs a handler on every request, so calls that pass none get a plain one.
    final OFAsyncHttpResponseHandler handler = responseHandler != null ? responseHandler : new OFAsyncHttpResponseHandler();
    handler.url = full_url;

    final RequestParams requestParams=params;

    new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... params) {
        String response = null;
        // doInBackground runs off the UI thread, so the disk read does not block it. A cached hit
        // is used only when the policy allows it, and only get sets that policy by default.
        OFDiskCache cache = OFDiskCache.cache(null,1);

        if(cache.contains(full_url) && cachePolicy == OFCachePolicy.FROM_CACHE_IF_EXISTS)
        {
          response = cache.getString(full_url).getString();
          handler.fromCache = true;
        }

        return response;
      }

      @Override
      protected void onPostExecute(String response){
        super.onPostExecute(response);

        // onPostExecute runs on the UI thread. A null result means no usable cache entry, so the
        // network path runs, and otherwise the cached body goes straight to onSuccess without any
        // request.
        if(response == null){
          if (requestType == OFRequestType.REQUEST_GET) {
            client.get(OFClient.getAbsoluteUrl(url), requestParams, handler);

            Log.d("GET REQUEST", String.format("url request :%s and params: %s", OFClient.getAbsoluteUrl(url), requestParams));
          } else if (requestType == OFRequestType.REQUEST_POST) {
            client.post(OFClient.getAbsoluteUrl(url), requestParams, handler);

            Log.d("POST REQUEST", String.format("url request :%s", OFClient.getAbsoluteUrl(url)));
          } else if (requestType == OFRequestType.REQUEST_PUT) {
            client.put(OFClient.getAbsoluteUrl(url), requestParams, handler);

            Log.d("PUT REQUEST", String.format("url request :%s", OFClient.getAbsoluteUrl(url)));
          } else if (requestType == OFRequestType.REQUEST_DELETE) {
            // No params are passed for DELETE, so "api" and anything else in requestParams is never
            // sent.
            client.delete(OFClient.getAbsoluteUrl(url), handler);

            Log.d("DELETE REQUEST", String.format("url request :%s", OFClient.getAbsoluteUrl(url)));
          }
        } else {
          handler.onSuccess(response);
        }
      }
    }.execute();
  }

  /**
   * The short form of get always uses FROM_CACHE_IF_EXISTS, so repeat GETs with identical
   * parameters can return the stored body.
   */
  public static void get(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler) {
    global(url, params, OFRequestType.REQUEST_GET, OFCachePolicy.FROM_CACHE_IF_EXISTS, responseHandler);
  }

  public static void get(String url, RequestParams params, OFCachePolicy cachePolicy, OFAsyncHttpResponseHandler responseHandler) {
    global(url, params, OFRequestType.REQUEST_GET, cachePolicy, responseHandler);
  }

  public static void post(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler) {
    global(url, params, OFRequestType.REQUEST_POST, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
  }

  public static void put(String url, RequestParams params, OFAsyncHttpResponseHandler responseHandler) {
    global(url, params, OFRequestType.REQUEST_PUT, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
  }

  public static void delete(String url, OFAsyncHttpResponseHandler responseHandler) {
    global(url, null, OFRequestType.REQUEST_DELETE, OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, responseHandler);
  }

  /**
   * The server receives Rails-style nested form keys. The login value may be a username or an
   * email, and it is sent unchanged.
   */
  public static void loginUser(String loginOrEmail, String password, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    params.put("user[login]", loginOrEmail);
    params.put("user[password]", password);

    post("/login.json", params, responseHandler);
  }

  public static void registerUser(String username, String email, String password, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    params.put("user[username]", username);
    params.put("user[email]", email);
    params.put("user[password]", password);
    // The same password is sent as its own confirmation, so the two always match on the client
    // side.
    params.put("user[password_confirmation]", password);

    post("/users.json", params, responseHandler);
  }

  /**
   * Does nothing when no user is loaded. It passes no handler, so global uses a plain one and the
   * result is ignored. For example, key "username" becomes the field "user[username]".
   */
  public static void updateCurrentUser(String key, String value) {
    if(OFHelper.helper().me != null) {
      RequestParams params = new RequestParams();
      params.put(String.format("user[%s]", key), value);
      put(String.format("/users/%s.json", OFHelper.helper().me.id), params, null);
    }
  }

  public static void postFeat(int mission_id, String description, boolean facebookSharing, Uri uri, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    // A mission id of 0 leaves the field out, but the path below still uses it, giving
    // "/missions/0/feats.json".
    if(mission_id != 0)
      params.put("feat[mission_id]", String.valueOf(mission_id));
    if(description != null && description.length() > 0) {
      params.put("feat[description]", description);
    }

    // The fb_share flag is always sent, as "true" or "false".
    params.put("feat[fb_share]", String.valueOf(facebookSharing));

    if (uri != null) {
      params.put("feat[remote_photo_url]", uri.toString());
    }

    post(String.format("/missions/%s/feats.json", String.valueOf(mission_id)), params, responseHandler);
  }

  /**
   * Does nothing unless checkLogin returns true. The analytics event is logged before the request
   * is sent.
   */
  public static void deleteFeat(Feat feat) {
    if(OFHelper.helper().checkLogin()) {
      FlurryAgent.logEvent("PHOTO_DELETE");

      delete(String.format("/feats/%s.json", String.valueOf(feat.id)), null);
    }
  }

  public static void commentFeat(String comment_text, Feat feat, OFAsyncHttpResponseHandler responseHandler) {
    if(OFHelper.helper().checkLogin()) {
      RequestParams params = new RequestParams();
      params.put("comment[comment]", comment_text);

      post(String.format("/feats/%s/comments.json", String.valueOf(feat.id)), params, responseHandler);
    }
  }

  public static void likeFeat(Feat feat) {
    if(OFHelper.helper().checkLogin()) {
      // The local Feat is changed before the request and is never rolled back, because the plain
      // handler ignores the result.
      feat.liked = true;
      feat.likes_count++;
      post(String.format("/feats/%s/likes.json", String.valueOf(feat.id)), null, null);
    }
  }

  public static void likeFeat(Feat feat, Context context) {
    if(OFHelper.helper().checkLogin()) {
      // likeFeat checks login again itself. The dialog is shown only when a context is supplied.
      likeFeat(feat);
      if(context != null)
        OFHelper.showLikeDialog(context);
    }
  }

  public static void unLikeFeat(Feat feat) {
    if(OFHelper.helper().checkLogin()) {
      // Mirrors likeFeat: the local state is reversed at once, whatever the server answers.
      feat.liked = false;
      feat.likes_count--;
      delete(String.format("/feats/%s/likes/1.json", String.valueOf(feat.id)), null);
    }
  }

  public static void followUser(User to_follow) {
    if(OFHelper.helper().checkLogin()) {
      // Sets the local follow flag before the server responds, and the null handler means no
      // result ever resets it.
      to_follow.followed = true;
      post(String.format("/users/%s/relationships.json", to_follow.id), null, null);
    }
  }

  public static void unFollowUser(User to_unfollow) {
    if(OFHelper.helper().checkLogin()) {
      to_unfollow.followed = false;
      delete(String.format("/users/%s/relationships/1.json", to_unfollow.id), null);
    }
  }

  public static void shareOnFacebook(Feat feat) {
    if(OFHelper.helper().checkLogin()) {
      FlurryAgent.logEvent("SHARE_ON_FACEBOOK");

      post(String.format("/feats/%s/share_to_facebook.json", String.valueOf(feat.id)), null, null);
    }
  }

  public static void checkUsernameAvailability(String username, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    params.put("username", username);

    get("/users/username_unique.json", params, responseHandler);
  }

  public static void changePassword(String password) {
    RequestParams params = new RequestParams();

    params.put("user[password]", password);
    params.put("user[password_confirmation]", password);

    // Reads me.id with no null check, so a user must already be loaded. On success, a "user"
    // object in the response replaces the saved user settings.
    put(String.format("/users/%s.json", OFHelper.helper().me.id), params, new OFAsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String response) {
        super.onSuccess(response);

        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();

        JsonObject object = jsonParser.parse(response).getAsJsonObject();

        if (object.has("user")) {
          User u = gson.fromJson(object.get("user").getAsJsonObject(), User.class);
          if (u != null)
            OFHelper.helper().saveUserToSettings(u);
        }
      }
    });
  }

  public static void lostPassword(String email, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    params.put("user[email]", email);

    post("/users/password.json", params, responseHandler);
  }

  public static void facebookLogin(Session session, OFAsyncHttpResponseHandler responseHandler) {
    FlurryAgent.logEvent("SIGN_IN_WITH_FACEBOOK");
    RequestParams params = new RequestParams();

    // Only the Facebook access token from the session is sent, and the server identifies the
    // account from it.
    params.put("token", session.getAccessToken());

    post("/me/facebook_login.json", params, responseHandler);
  }

  public static void facebookRegister(Session session, String username, OFAsyncHttpResponseHandler responseHandler) {
    FlurryAgent.logEvent("SIGN_UP_WITH_FACEBOOK");
    RequestParams params = new RequestParams();

    params.put("token", session.getAccessToken());
    params.put("username", username);

    post("/me/facebook_register.json", params, responseHandler);
  }

  public static void addFacebookToAccount(Session session, OFAsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();

    params.put("token", session.getAccessToken());

    post("/me/add_facebook_to_account.json", params, responseHandler);
  }

  /**
   * Swapping in a new client drops the X-API-KEY header and any other state held by the old one.
   * The next global call adds the header again if a token exists.
   */
  public static void clearCookies(){
    client = new AsyncHttpClient();
  }
}
