/*
 * Interface requiring implementers to show or hide loading and show a dialog by id.
 */
package com.elrorix.android.activity.common;

public interface MovieDetailsCommon {

    void showLoading();
    void hideLoading();
    void showDialog(int id);

}
