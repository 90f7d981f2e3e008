/*
 * Declares no members; all behaviour comes from OFGenericActivity.
 */
package com.zalvivio.activities.notifications;

import com.zalvivio.activities.OFGenericActivity;

public class NotificationResultActivity extends OFGenericActivity {

}
