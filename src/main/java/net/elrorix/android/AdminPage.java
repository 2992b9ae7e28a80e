package net.elrorix.android;

/**
 * The admin page opened from the settings' admin panel. AdAdminPage, the older page of the same
 * purpose, is the fuller one (DoubleClick test value, install time shift, ad payload, launch and
 * preroll caps), so this page is that page.
 */
public class AdminPage extends AdAdminPage {
}
