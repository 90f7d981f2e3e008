/*
 * Builds the account settings screen: it reads the signed-in user's JSON from private shared
 * preferences and fills the profile, notification and sharing preferences from it. Each edit is
 * written into the user held by OFHelper, sent to the server through OFClient and saved locally.
 * onCreate loads the user into me and the list header, and onPostCreate then inflates the
 * preference XML and binds values and listeners, so setupSimplePreferencesScreen depends on me
 * already being set. Link-style entries share one static click listener that opens a screen or a
 * mail chooser by key. The logout entry asks for confirmation before logging out and finishing
 * with LOGOUT_OK.
 */
package com.zalvivio.activities.preferences;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.zalvivio.R;
import com.zalvivio.activities.friends.FindFriendsActivity;
import com.zalvivio.activities.webview.WebViewActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Country;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFPreferencesHeaderView;

public class PreferencesActivity extends OFCustomPreferenceActivity	{
	/**
	 * The private preferences file named by OFHelper.OFSETTINGS; it is only assigned when OFHelper
	 * has a signed-in user.
	 */
	private SharedPreferences settings;
	/**
	 * User decoded from the stored JSON and used only to seed the displayed values; edits are
	 * written to OFHelper.helper().me, a separate object. It stays null when nobody is signed in,
	 * and setup then binds only the About entries.
	 */
	private User me;
	
	/**
	 * Profile fields; each is bound to the shared change listener, which sends edits to the server
	 * by preference key.
	 */
	private EditTextPreference usernamePreference;
    private EditTextPreference fullnamePreference;
    private ListPreference genderPreference;
    private EditTextPreference cityPreference;
    private ListPreference countryPreference;
    private EditTextPreference emailPreference;
    private EditTextPreference bio_editTextPref;
    
    /**
     * Action entries: the first two use the shared static click listener, and logout uses its own
     * instance listener.
     */
    private Preference findFriendsPref;
    private Preference sendFeedbackPref;
    private Preference logoutPref;
    
    private Preference aboutZalvivioWebsite;
    private Preference aboutZalvivioBlog;
    private Preference aboutZalvivioFbPage;
    private Preference aboutRightsGuidelines;
    private Preference aboutRightsTerms;
    private Preference aboutLibraries;
    private Preference aboutCredits;
    private Preference releasePref;
    
    /**
     * Checkbox flags mirroring fields of me.settings; the change listener copies each new state
     * back into OFHelper's user.
     */
    private CheckBoxPreference mailCommentsCheckBoxPref;
    private CheckBoxPreference mailLikesCheckBoxPref;
    private CheckBoxPreference mailFollowersCheckBoxPref;
    private CheckBoxPreference mailMentionsCheckBoxPref;
    private CheckBoxPreference mailOthersCheckBoxPref;
    private CheckBoxPreference pushNotificationsCheckBoxPref;
    private CheckBoxPreference likesFbAutoSharingPref;
    private CheckBoxPreference savePicturesToGalleryCheckBoxPref;
    
    
    /**
     * List header showing the current user; it is created only when a user is signed in.
     */
    private OFPreferencesHeaderView preferencesHeaderView;
    
    public static int LOGOUT_REQUEST_CODE = 6868;
    /**
     * Result code set just before finishing after a confirmed logout.
     */
    public static int LOGOUT_OK = 6969;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without a signed-in user, no header is added and me stays null, so
        // setupSimplePreferencesScreen skips every user-bound preference.
        if(OFHelper.helper().me!=null){            
            this.preferencesHeaderView = new OFPreferencesHeaderView(this,null);
            // This runs in onCreate, before onPostCreate inflates the preferences that the list
            // then displays.
            getListView().addHeaderView(this.preferencesHeaderView);
            getListView().setPadding(0, 0, 0, 0);
            
            
            settings = this.getSharedPreferences(OFHelper.OFSETTINGS, Context.MODE_PRIVATE);
            // A missing entry falls back to the JSON text "null", which Gson decodes to a null
            // object, so me stays null.
            String jsonUser = settings.getString(OFHelper.OFSETTINGS_ME, "null");
            Gson gson = new Gson();
            me = gson.fromJson(jsonUser, User.class);
            this.preferencesHeaderView.setUser(me);
        }
    }
	
	
	

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // Re-applies the app theme before the default handling, which opens a nested
	    // PreferenceScreen in its own dialog.
	    setTheme(R.style.Theme_Zalvivio);
	    return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called here rather than in onCreate, so me has already been read from settings when the
        // preferences are filled.
        setupSimplePreferencesScreen();
    }

    
    private void setupSimplePreferencesScreen()	{
        // Every findPreference call below depends on a key defined in this XML resource.
        addPreferencesFromResource(R.xml.pref_general);
        
        if(me!=null){
        	
	        this.usernamePreference = (EditTextPreference)findPreference("username_editTextPref");
	        // The summary is set here because binding only attaches the listener and does not call
	        // it, so without this line the summary would stay empty until the first edit.
	        if(me.username!=null){
		        usernamePreference.setText(me.username);
		        usernamePreference.setSummary(me.username);
		    }
	        // setText above does not go through the change listener, and the listener is attached
	        // afterwards, so filling the fields sends nothing to the server.
	        bindPreferenceSummaryToValue(usernamePreference);
	        
	        
	        this.fullnamePreference = (EditTextPreference)findPreference("fullname_editTextPref");
	        if(me.name!=null){
	        	fullnamePreference.setText(me.name);
	        	fullnamePreference.setSummary(me.name);
	        }
	        bindPreferenceSummaryToValue(fullnamePreference);
	        
	        
	        this.genderPreference = (ListPreference)findPreference("gender_ListPref");
	        // The initial summary comes from the user model, while later summaries come from the
	        // list entry that matches the chosen value.
	        genderPreference.setSummary(me.getFullStringGender());
	        if(me.gender!=null){
	        	// The stored gender must match one of the list's values to select an entry.
	        	genderPreference.setValueIndex(genderPreference.findIndexOfValue(me.gender));
	        }else{
	        	// A null gender selects the entry at index 2 of the list.
	        	genderPreference.setValueIndex(2);
	        }
	        bindPreferenceSummaryToValue(genderPreference);	        
	        
	        this.cityPreference = (EditTextPreference)findPreference("city_editTextPref");
	        if(me.city!=null){
	        	cityPreference.setText(me.city);
	        	cityPreference.setSummary(me.city);
	        }
	        bindPreferenceSummaryToValue(cityPreference);
	        
	        
	        this.countryPreference = (ListPreference)findPreference("country_ListPref");
	        if(me.country!=null){
	        	countryPreference.setSummary(me.country.name);
		        // List values are strings, so the numeric id is matched in text form; for example,
		        // id 12 is looked up as "12".
		        countryPreference.setValueIndex(countryPreference.findIndexOfValue( String.valueOf(me.country.id)));
	        }	        
	        bindPreferenceSummaryToValue(countryPreference);
	        
	        this.emailPreference = (EditTextPreference)findPreference("email_editTextPref");
	        if(me.email!=null){
	        	emailPreference.setText(me.email);
	        	emailPreference.setSummary(me.email);
	        }
	        bindPreferenceSummaryToValue(emailPreference);
	        
	        
	        this.bio_editTextPref = (EditTextPreference)findPreference("bio_editTextPref");
	        if(me.blurb!=null){
	        	bio_editTextPref.setText(me.blurb);
	        	bio_editTextPref.setSummary(me.blurb);
	        }
	        bindPreferenceSummaryToValue(bio_editTextPref);
	        
	          
	           
	        this.findFriendsPref = findPreference("friends_find_friends");
	        bindOnClickEvent(findFriendsPref);
	        
	        
	        this.sendFeedbackPref = findPreference("about_send_feedback");
	        bindOnClickEvent(sendFeedbackPref);
	        
	        
	        this.mailCommentsCheckBoxPref = (CheckBoxPreference)findPreference("notifications_mail_comments_CheckBoxPref");
	        // Checkbox summaries are fixed string resources, because the change listener never
	        // rewrites a CheckBoxPreference summary.
	        mailCommentsCheckBoxPref.setChecked(me.settings.notify_comment);
	        mailCommentsCheckBoxPref.setSummary(R.string.pref_mail_notifications_comments_summary);
	        bindPreferenceSummaryToValue(mailCommentsCheckBoxPref);
	        
	        
	        this.mailLikesCheckBoxPref = (CheckBoxPreference)findPreference("notifications_mail_likes_CheckBoxPref");
	        mailLikesCheckBoxPref.setChecked(me.settings.notify_like);
	        mailLikesCheckBoxPref.setSummary(R.string.pref_mail_notifications_likes_summary);
	        bindPreferenceSummaryToValue(mailLikesCheckBoxPref);
	        
	        
	        this.mailFollowersCheckBoxPref = (CheckBoxPreference)findPreference("notifications_mail_followers_CheckBoxPref");
	        mailFollowersCheckBoxPref.setChecked(me.settings.notify_relationship);
	        mailFollowersCheckBoxPref.setSummary(R.string.pref_mail_notifications_followers_summary);
	        bindPreferenceSummaryToValue(mailFollowersCheckBoxPref);
	        
	        
	        this.mailMentionsCheckBoxPref = (CheckBoxPreference)findPreference("notifications_mail_mentions_CheckBoxPref");
	        mailMentionsCheckBoxPref.setChecked(me.settings.notify_mention);
	        mailMentionsCheckBoxPref.setSummary(R.string.pref_mail_notifications_mentions_summary);
	        bindPreferenceSummaryToValue(mailMentionsCheckBoxPref);
	        
	        
	        this.mailOthersCheckBoxPref = (CheckBoxPreference)findPreference("notifications_mail_others_CheckBoxPref");
	        mailOthersCheckBoxPref.setChecked(me.settings.notify_service);
	        mailOthersCheckBoxPref.setSummary(R.string.pref_mail_notifications_others_summary);
	        bindPreferenceSummaryToValue(mailOthersCheckBoxPref);
	        
	        
	        this.pushNotificationsCheckBoxPref = (CheckBoxPreference)findPreference("notifications_push_CheckBoxPref");
	        pushNotificationsCheckBoxPref.setChecked(me.settings.notify_notifications_service);
	        pushNotificationsCheckBoxPref.setSummary(R.string.pref_push_notifications_summary);
	        bindPreferenceSummaryToValue(pushNotificationsCheckBoxPref);
	        
	        
	        this.likesFbAutoSharingPref = (CheckBoxPreference)findPreference("socials_feat_likes_fb_sharing_CheckBoxPref");
	        likesFbAutoSharingPref.setChecked(me.settings.auto_likes_fb_sharing);
	        bindPreferenceSummaryToValue(likesFbAutoSharingPref);
	        
	        
	        this.logoutPref = findPreference("logout");
	        // Logout needs the activity to build its dialog, so it uses the instance listener
	        // instead of the static one.
	        logoutPref.setOnPreferenceClickListener(logoutClickListener);

	        this.savePicturesToGalleryCheckBoxPref = (CheckBoxPreference)findPreference("save_picture_to_gallery_CheckBoxPref");
	        savePicturesToGalleryCheckBoxPref.setChecked(me.settings.save_pictures_to_gallery);
	        bindPreferenceSummaryToValue(savePicturesToGalleryCheckBoxPref);
        }
        

        
        /**
         * ABOUT
         */        
        
        // Website
        this.aboutZalvivioWebsite = findPreference("about_zalvivio_website");
        // The About entries below are bound whether or not a user is signed in, all through the
        // same static click listener.
        bindOnClickEvent(aboutZalvivioWebsite);
        
        // Blog
        this.aboutZalvivioBlog = findPreference("about_zalvivio_blog");
        bindOnClickEvent(aboutZalvivioBlog);
        
        // Fb Page
        this.aboutZalvivioFbPage = findPreference("about_zalvivio_fb_page");
        bindOnClickEvent(aboutZalvivioFbPage);
        
        // Posting guidelines
        this.aboutRightsGuidelines = findPreference("about_rights_guidelines");
        bindOnClickEvent(aboutRightsGuidelines);
        // Terms of service
        this.aboutRightsTerms = findPreference("about_rights_terms");
        bindOnClickEvent(aboutRightsTerms);
        
        // Libraries
        this.aboutLibraries = findPreference("about_application_libraries");
        bindOnClickEvent(aboutLibraries);
        // Credits
        this.aboutCredits = findPreference("about_application_credits");
        bindOnClickEvent(aboutCredits);
        
        // Version Info
        this.releasePref = findPreference("about_application_release_version_Pref");        
        PackageInfo pInfo;
		try {
			// Flag 0 asks for basic package info only; the installed versionName becomes the
			// summary, and an unknown package falls back to a fixed text.
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			releasePref.setSummary(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			releasePref.setSummary("Not available");
		}
    }
    

    /**
     * Dispatches on the preference key: each profile or flag key updates OFHelper's user and sends
     * one field name and value to OFClient.updateCurrentUser. The summary is then refreshed and
     * the whole user is saved to settings.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener()	{
    	@Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Text and list preferences pass a String, and checkboxes pass a Boolean whose text is
            // "true" or "false". Boolean.parseBoolean reads that text back, and the same text is
            // sent to the server.
            String stringValue = value.toString();
            
            if (preference.getKey().equals("username_editTextPref")){
            	OFHelper.helper().me.username = stringValue;
            	OFClient.updateCurrentUser("username", stringValue);
            	
            }else if(preference.getKey().equals("fullname_editTextPref")){
            	OFHelper.helper().me.name = stringValue;
            	OFClient.updateCurrentUser("name", stringValue);
            	
            }else if(preference.getKey().equals("gender_ListPref")){
            	OFHelper.helper().me.gender = stringValue;
            	OFClient.updateCurrentUser("gender", stringValue);
            	
            }else if(preference.getKey().equals("city_editTextPref")){
            	OFHelper.helper().me.city = stringValue;
            	OFClient.updateCurrentUser("city", stringValue);
            	
            }else if(preference.getKey().equals("country_ListPref")){
            	Country country = new Country();
            	// The list value is the country id as text, and the label is taken from the entry
            	// at the same index; for example, value "12" at index 3 gives entries[3] as the
            	// name.
            	country.id = Integer.parseInt(stringValue);
            	country.name = countryPreference.getEntries()[countryPreference.findIndexOfValue(stringValue)].toString();
            	OFHelper.helper().me.country = country;
            	// The server receives the field "country_id" with the raw list value, not the
            	// Country object.
            	OFClient.updateCurrentUser("country_id", stringValue);
            	
            }else if(preference.getKey().equals("bio_editTextPref")){
            	OFHelper.helper().me.blurb = stringValue;
            	OFClient.updateCurrentUser("blurb", stringValue);
            	
            }else if(preference.getKey().equals("notifications_mail_comments_CheckBoxPref")){
            	OFHelper.helper().me.settings.notify_comment = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("notify_comment", stringValue);
            	
            }else if(preference.getKey().equals("notifications_mail_likes_CheckBoxPref")){
            	OFHelper.helper().me.settings.notify_like = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("notify_like", stringValue);
            	
            }else if(preference.getKey().equals("notifications_mail_followers_CheckBoxPref")){
            	OFHelper.helper().me.settings.notify_relationship = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("notify_relationship", stringValue);
            	
            }else if(preference.getKey().equals("notifications_mail_mentions_CheckBoxPref")){
            	OFHelper.helper().me.settings.notify_mention = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("notify_mention", stringValue);
            	
            }else if(preference.getKey().equals("notifications_mail_others_CheckBoxPref")){
            	OFHelper.helper().me.settings.notify_service = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("notify_service", stringValue);
            	
            }else if(preference.getKey().equals("socials_feat_likes_fb_sharing_CheckBoxPref")){
            	OFHelper.helper().me.settings.auto_likes_fb_sharing = Boolean.parseBoolean(stringValue);
            	OFClient.updateCurrentUser("auto_likes_fb_sharing", stringValue);
            	
            }else if(preference.getKey().equals("save_picture_to_gallery_CheckBoxPref")){
            	// The gallery flag and the push flag below are kept only in the local user; no
            	// server update is sent for them.
            	OFHelper.helper().me.settings.save_pictures_to_gallery = Boolean.parseBoolean(stringValue);
            	
            }else if(preference.getKey().equals("notifications_push_CheckBoxPref")){
        		OFHelper.helper().me.settings.notify_notifications_service = Boolean.parseBoolean(stringValue);
        		
            }else if(preference.getKey().equals("email_editTextPref")){
            	// For an invalid address the text is replaced with the current email, so the
            	// summary below keeps showing the old address and nothing is sent.
            	if(OFHelper.isValidEmail(stringValue)){
            		OFHelper.helper().me.email = stringValue;
                	OFClient.updateCurrentUser("email", stringValue);
                }else{
                	stringValue = OFHelper.helper().me.email;
                }
            }
            
            
            
            
            // List summaries show the human-readable entry for the value, or nothing if the value
            // matches no entry; for example, a gender value at index 1 shows entries[1].
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);      

                preference.setSummary(
                        index >= 0 ? listPreference.getEntries()[index] : null);

            } else if(preference instanceof CheckBoxPreference){
            	
            } else {
                // Text preferences show the new text, or the restored email when the address was
                // rejected.
                preference.setSummary(stringValue);
            }
            // This runs after every change, including a rejected email, so the stored JSON always
            // reflects OFHelper's current user.
            OFHelper.helper().saveUserToSettings(OFHelper.helper().me);
            // Returning true lets the preference keep the new value; a rejected email returns false,
            // so the field keeps the old address.
            return !preference.getKey().equals("email_editTextPref") || OFHelper.isValidEmail(value.toString());
        }
    };

    /**
     * Only attaches the shared listener; it neither calls it nor changes the current summary.
     */
    private void bindPreferenceSummaryToValue(Preference preference) { 
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener); 
    }
    
    
    /**
     * Static, so it holds no reference to the activity; every Intent is built and started from the
     * clicked preference's own context.
     */
    private static Preference.OnPreferenceClickListener sBindOnclickListener = new Preference.OnPreferenceClickListener() { 
        @Override 
        public boolean onPreferenceClick(Preference preference) {
        	if(preference.getKey().equals("friends_find_friends")){
        		Intent i = new Intent(preference.getContext(), FindFriendsActivity.class);
        		preference.getContext().startActivity(i);
        		
        	}else if(preference.getKey().equals("about_zalvivio_website")){
        		// WebViewActivity reads the page address from the "url" extra; the About entries
        		// below differ only in that address.
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://www.sample-app.example");
        		preference.getContext().startActivity(i);
        		
        	}else if(preference.getKey().equals("about_zalvivio_blog")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://blog.sample-app.example");
        		preference.getContext().startActivity(i);
        		
        	}else if(preference.getKey().equals("about_zalvivio_fb_page")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "https://www.facebook.com/sampleapp");
        		preference.getContext().startActivity(i);
	        	
        	}else if(preference.getKey().equals("about_rights_guidelines")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://www.sample-app.example/pages/guidelines?layout=app");
        		preference.getContext().startActivity(i);
	        	
        	}else if(preference.getKey().equals("about_rights_terms")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://www.sample-app.example/pages/terms?layout=app");
        		preference.getContext().startActivity(i);
	        	
        	}else if(preference.getKey().equals("about_application_libraries")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://www.sample-app.example/pages/libraries-ANDROID?layout=app");
        		preference.getContext().startActivity(i);
	        	
        	}else if(preference.getKey().equals("about_application_credits")){
        		Intent i = new Intent(preference.getContext(), WebViewActivity.class);
        		i.putExtra("url", "http://www.sample-app.example/pages/credits-ANDROID?layout=app");
        		preference.getContext().startActivity(i);
	        	
        	}else if(preference.getKey().equals("about_send_feedback")){
        		// ACTION_SEND with type message/rfc822 offers mail-capable apps, with the
        		// recipient and subject filled in.
        		Intent i = new Intent(android.content.Intent.ACTION_SEND);
	        	i.setType("message/rfc822");
	        	i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"dev@sample-app.example"});
	        	i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sample App Android Feedback");
	        	
	        	try{
	        		// The chooser throws ActivityNotFoundException when no app can take the
	        		// Intent, and a toast is shown instead.
	        		preference.getContext().startActivity(Intent.createChooser(i, "Send Feedback"));
	        	}catch (ActivityNotFoundException ex) {
	        		Toast.makeText(preference.getContext(), "There are no email client installed.", Toast.LENGTH_SHORT).show();
	        	}
        	}
        	
        	
            // True for every key, including unmatched ones, so the click is always treated as
            // handled.
            return true; 
        }
    };

    private static void bindOnClickEvent(Preference preference) { 
    	preference.setOnPreferenceClickListener(sBindOnclickListener); 
    }
    
    //region logoutClickListener
    Preference.OnPreferenceClickListener logoutClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Returns false only when no user is signed in, after showing a toast; otherwise the
			// confirmation dialog decides.
			boolean isAllOk = true;
			if(OFHelper.helper().me!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
				// Both buttons share dialogLogoutClickListener, which tells them apart by the
				// button id it receives.
				builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogLogoutClickListener)
				    .setNegativeButton("No", dialogLogoutClickListener).show();
				
			}else{
				Toast.makeText(PreferencesActivity.this.getBaseContext(), "You are not logged in", Toast.LENGTH_LONG).show();
				isAllOk = false;
			}
			return isAllOk;
		}
	};
    //endregion logoutClickListener
	
    
    DialogInterface.OnClickListener dialogLogoutClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	OFHelper.helper().logOut();
				// The result must be set before finish for the calling activity to receive
				// LOGOUT_OK.
				PreferencesActivity.this.setResult(LOGOUT_OK);
				
	        	PreferencesActivity.this.finish();
	            break;
	
	        // Declining only dismisses the dialog, and the screen stays open.
	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item){
    	switch (item.getItemId()) {
    		// The action bar home button closes the screen without setting a result.
    		case android.R.id.home:
    			finish();
    			return true;
    		default:
    			return super.onOptionsItemSelected(item);
		}
    }
}
