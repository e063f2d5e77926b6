/*
 * String constants for push-related intent actions. NotificationsFragment builds its refresh
 * filter from NOTIFICATION_BROADCAST, and GcmBroadcastReceiver names this class as its target
 * component.
 */
package com.elvato.rrtrading.notifications;

public class DoubleRGcmIntentService{
	public final static String PUSH_ARRIVED_ACTION = "NEW_PUSH";
	
	public static final String NOTIFICATION_BROADCAST = "notifications_broadcast";

	

	public static final String ACTION_MATCHED_USERS_NOTIFICATION = "MATCHED_USERS_NOTIFICATION";
	
	public static final String ACTION_INVITATION_NOTIFICATION = "INVITATION_NOTIFICATION";
}
