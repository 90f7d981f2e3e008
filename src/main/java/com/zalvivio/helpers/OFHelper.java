/*
 * Holds process-wide app state behind a lazily created singleton: the signed-in user restored from
 * shared preferences, the application context, the main activity and a set of typefaces loaded
 * from assets. The first call to helper(Context) with a non-null context builds the instance and
 * loads the fonts, while helper() with no argument only returns an instance that already exists.
 * Login checks, logout, the network check and the notification drawable read the static context,
 * so they depend on that first call. The rest are stateless utilities: regex input checks, date
 * formatting, an action-bar badge, deep-link routing to comment and user screens, and saving,
 * rotating and scaling bitmaps.
 */
package com.zalvivio.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Display;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zalvivio.R;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFTutoLikeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OFHelper {


    //TODO: warning with context memory leak.
    private static OFHelper _instance;
    /**
     * Assigned only in the constructor, so it keeps whatever Context was first passed to
     * helper(Context) and later contexts are ignored.
     */
    private static Context context;
    /**
     * Static, so it is shared by every caller; checkLogin() launches the login screen from it and
     * skips the launch while it is null.
     */
    private static MainActivity mainActivity;
    /**
     * These typefaces stay null until the singleton is first built, so views that read them
     * earlier get null.
     */
    public static Typeface BOILER_FONT;
    public static Typeface ROBOTO_CONDENSED_BOLD_FONT;
    public static Typeface ROBOTO_REGULAR_FONT;
    public static Typeface ROBOTO_BLACK_FONT;
    public static Typeface ROBOTO_CONDENSED_FONT;
    public static Typeface ROBOTO_BOLD_FONT;
    /**
     * Signed-in user, or null when logged out; a null value is what checkLogin treats as not
     * logged in and userToken reports as no token.
     */
    public User me;
    /**
     * One private preferences file holds both the saved user and the like-tutorial key, so
     * clearing it on logout resets both.
     */
    public static final String OFSETTINGS = "boilerPrefs";
    public static final String OFSETTINGS_ME = "meUser";
    /**
     * Only the presence of this key matters; showLikeDialog never reads the stored boolean.
     */
    public static final String OFSHOWLIKETUTO = "showLikeTutorial";
    public static boolean  congratsDisplayed;

    /**
     * Builds the instance only when none exists and c is non-null; with no instance and a null c
     * it returns null.
     */
    public static OFHelper helper(Context c){
        if(_instance == null && c != null){
            _instance = new OFHelper(c);
            _instance.initFonts();
        }

        return _instance;
    }

    public void setMainActivity(MainActivity mainActivity) {
        OFHelper.mainActivity = mainActivity;
    }

    public MainActivity getMainActivity(){
        return OFHelper.mainActivity;
    }

    /**
     * Returns null until helper(Context) has run with a non-null context, because helper(null)
     * never constructs.
     */
    public static OFHelper helper(){
        return OFHelper.helper(null);
    }

    /**
     * Restores me from the JSON stored under OFSETTINGS_ME; when nothing is stored, Gson turns the
     * null string into a null user, so the app starts logged out.
     */
    private OFHelper(Context c){
        context = c;
        if(c != null){
            SharedPreferences settings = c.getSharedPreferences(OFSETTINGS, Context.MODE_PRIVATE);
            String meString = settings.getString(OFSETTINGS_ME, null);
            Gson gson = new Gson();
            this.me = gson.fromJson(meString, User.class);
        }
    }

    /**
     * Runs right after construction; each path must name a font present in the APK's assets, or
     * createFromAsset throws.
     */
    private void initFonts(){

        BOILER_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/boiler.ttf");
        ROBOTO_BLACK_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
        ROBOTO_CONDENSED_BOLD_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldCondensed.ttf");
        ROBOTO_CONDENSED_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
        ROBOTO_REGULAR_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        ROBOTO_BOLD_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    public String userToken() {
        return (this.me != null) ? this.me.authentication_token : null;
    }

    /**
     * Sets the in-memory user before writing, and stores me.toString(), which the constructor
     * parses with Gson on the next launch; user must not be null.
     */
    public void saveUserToSettings(User user) {
        me = user;

        SharedPreferences settings = context.getSharedPreferences(OFSETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(OFSETTINGS_ME, me.toString());



        // commit() writes synchronously, so the saved user is on disk when this method returns.
        editor.commit();
    }

    /**
     * Shows the like tutorial at most once: the first call finds the key missing, shows the dialog
     * and stores the key, and later calls do nothing until logOut clears the preferences.
     */
    public static void showLikeDialog(Context context) {

        OFTutoLikeDialog dial;
        SharedPreferences settings = context.getSharedPreferences(OFSETTINGS, Context.MODE_PRIVATE);

        if (!settings.contains(OFSHOWLIKETUTO)){
            dial = new OFTutoLikeDialog(context);
            dial.show();

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(OFSHOWLIKETUTO, false );
            editor.commit();
        }
    }
    /**
     * Returns true when a user is loaded; otherwise starts LoginActivity from the main activity
     * with request code 1, so the result reaches MainActivity, and returns false, showing nothing
     * when no main activity is set.
     */
    public boolean checkLogin(){

        if(me == null){
            Log.d("DEBUG_LOGIN STATIC",String.valueOf(mainActivity));
            Intent login_intent = new Intent(OFHelper.context, LoginActivity.class);
            if(mainActivity!=null){
                Log.d("DEBUG_LOGIN STATIC","checklogin");
               mainActivity.startActivityForResult(login_intent,1);
            }

            return false;
        }

        return true;
    }

    /**
     * Same test, but the fragment starts the login screen so its own onActivityResult gets request
     * code 1; SINGLE_TOP stops a second login screen stacking if one is already on top.
     */
    public boolean checkLogin(SherlockFragment fr){

        if(me == null){
            Intent login_intent = new Intent(fr.getActivity(), LoginActivity.class);
            login_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if(context!=null){
                fr.startActivityForResult(login_intent,1);
            }
            return false;
        }
        return true;
    }

    /**
     * Drops the in-memory user first so checkLogin fails at once, then clears OFClient's cookies,
     * the stored preferences and any active Facebook session token, and logs a LOGOUT event with
     * Flurry.
     */
    public void logOut(){

        me = null;

        OFClient.clearCookies();

        SharedPreferences settings = context.getSharedPreferences(OFSETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // clear() removes every key in the file, including the like-tutorial flag.
        editor.clear();
        editor.commit();

        Session session = Session.getActiveSession();
        if(session != null)
            session.closeAndClearTokenInformation();

        FlurryAgent.logEvent("LOGOUT");
    }
    /**
     * Uses the static context set by the first helper(Context) call; no active network or one not
     * yet connected both count as offline.
     */
    public final static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) OFHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Accepts 4 to 20 letters, digits, underscores or hyphens: "ab_1" passes, "abc" is too short
     * and "a b c d" fails on the spaces; null or empty returns false before the pattern is
     * compiled.
     */
    public final static boolean isValidUsername (CharSequence username){
        boolean isValide = false;

        if (username != null && !username.toString().isEmpty()){
            String USERNAME_PATTERN = "^[a-zA-Z0-9_-]{4,20}$";
            Pattern pattern = Pattern.compile(USERNAME_PATTERN);
            Matcher matcher = pattern.matcher(username);
            isValide = matcher.matches();
        }
        return isValide;
    }

    /**
     * Same character set as usernames but 5 to 20 long, so "abcd" fails and "abcd5" passes.
     */
    public final static boolean isValidPassword (CharSequence password){
        boolean isValide = false;

        if (password != null && !password.toString().isEmpty()){
            String PASSWORD_PATTERN = "^[a-zA-Z0-9_-]{5,20}$";
            Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
            Matcher matcher = pattern.matcher(password);
            isValide = matcher.matches();
        }
        return isValide;
    }

    /**
     * Uses Android's built-in email pattern; null returns false.
     */
    public final static boolean isValidEmail(CharSequence target) {
        boolean isValide = false;
        if(target != null){
            isValide = Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
        return isValide;

    }

    /**
     * Returns the moment beforeDays days before now in the default time zone, paired with its text
     * form; 0 gives the current time and a negative value gives a future date.
     */
    public static Pair<DateTime, String> getDateString(int beforeDays){

        final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
        DateTime date = new DateTime().minusDays(beforeDays);

        return new Pair<>(date, fmt.print(date));
    }

    /**
     * With a positive count, paints the on logo into a 256x67 bitmap, draws the count in white
     * 24px bold Roboto at x 230, baseline 45, and layers that bitmap over the logo; zero or a
     * negative count returns the off logo.
     */
    public static Drawable createNotificationDrawable(int featsInProgress){

        Drawable finalDrawable;

        if(featsInProgress > 0){
            Drawable imgBg =  context.getResources().getDrawable(R.drawable.actionbar_logo_on);
            Bitmap tmpBitmap = Bitmap.createBitmap(256, 67, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBitmap);
            Paint paint = new Paint();

            paint.setTextSize(24);
            paint.setTypeface(OFHelper.ROBOTO_BOLD_FONT);
            paint.setAntiAlias(true);
            paint.setColor(context.getResources().getColor(R.color.white));

            // The logo is painted before the text so the number lands on top within the same
            // bitmap.
            imgBg.draw(canvas);

            // Keeps the badge to one character: 7 shows "7", while 12 shows "!".
            String featsNbr = (featsInProgress<10) ? String.valueOf(featsInProgress) : "!";

            canvas.drawText(featsNbr, 230, 45, paint);

            finalDrawable = new LayerDrawable(new Drawable[] {
                    imgBg,
                    new BitmapDrawable(tmpBitmap)
            }  );

        }else{
            finalDrawable = context.getResources().getDrawable(R.drawable.actionbar_logo_off);
        }

        return finalDrawable;

    }

    public static void openIntentViaUri(Context context, Uri uri) {

        // Only a zalvivio link whose last path segment is a number opens a screen.
        if(uri != null && "zalvivio".equals(uri.getScheme()) && uri.getHost() != null
                && uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")){

            if(uri.getHost().equals("feats")){

                Intent comment_intent = new Intent(context, CommentActivity.class);
                comment_intent.putExtra("current_feat_id", getLastBitFromUrl (uri.toString()));
                // NEW_TASK lets startActivity succeed when the given context is not an Activity.
                comment_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(comment_intent);

            }else if(uri.getHost().equals("users")){

                Intent user_intent = new Intent(context, UserActivity.class);
                user_intent.putExtra("current_user_id", getLastBitFromUrl(uri.toString()));
                user_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(user_intent);

            }else if(uri.getHost().equals("medals")){
            }
        }

    }

    public static Integer getLastBitFromUrl(final String url){
        return Integer.parseInt(url.replaceFirst(".*/([^/?]+).*", "$1"));
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to Zalvivio/share.jpeg on external storage,
     * replacing any earlier share image, and returns that file, or null when it can't be opened or
     * written.
     */
    public File saveShareBitmap(Bitmap bitmap){

        File file = new File(Environment.getExternalStorageDirectory(), "/Zalvivio/share.jpeg");
        // Creates the folder if needed; the mkdirs result is not checked, so a failure surfaces as
        // the FileNotFoundException below.
        file.getParentFile().mkdirs();

        try {

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

        }catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

       return file;
    }

    /**
     * Display.getSize exists only from API 13; on older systems the call throws NoSuchMethodError
     * and the width and height getters fill the point instead.
     */
    public static Point getDisplaySize(final Display display) {

        final Point point = new Point();

        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        return point;
    }

    /**
     * Rotates about the image centre and returns a new bitmap sized to the rotated bounds, so a
     * 400x300 image turned 90 degrees comes back 300x400; filtering is off, so other angles are
     * not smoothed.
     */
    public static Bitmap rotateBitmap(Bitmap image, int degree){

        Matrix matrix =  new Matrix();
        matrix.setRotate(degree, image.getWidth() / 2, image.getHeight()/2);
        Bitmap rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);

        return rotatedImage;
    }

    /**
     * Scales by the smaller ratio so the result fits inside maxW x maxH with the aspect ratio
     * kept: 2000x1000 into 800x800 gives 0.4 and 0.8, scales by 0.4 and yields 800x400; ratios
     * above 1 enlarge small images.
     */
    public static Bitmap limitBitmap(Bitmap originalBitmap, int maxW, int maxH){

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        float ratioWidth = (float)maxW / width;
        float ratioHeight = (float) maxH / height;

        float scaleBy = ratioWidth <= ratioHeight ? ratioWidth : ratioHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleBy, scaleBy);

        return Bitmap.createBitmap(originalBitmap,0,0,width, height, scaleMatrix, true);
    }
}
