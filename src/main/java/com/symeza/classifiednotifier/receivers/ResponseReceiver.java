/*
 * Turns status broadcasts into UI feedback. Each status code decides whether the action view,
 * through IActionViewHelper, is expanded or collapsed, and which message, if any, is shown as a
 * toast. Whatever the status, it then turns refreshing back on through the application instance.
 */
package com.symeza.classifiednotifier.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.symeza.classifiednotifier.AdsNotifierApplication;
import com.symeza.classifiednotifier.IActionViewHelper;
import com.symeza.classifiednotifier.R;

public class ResponseReceiver extends BroadcastReceiver {

    /**
     * Receives the expand and collapse calls for each status.
     */
    private IActionViewHelper mActionViewHelper;
    /**
     * Toasts use this stored context, not the one passed to onReceive.
     */
    private Context mContext;

    /**
     * Senders and this receiver must use the same action and extra key strings for a status to
     * arrive.
     */
    public final class Constants {

        // Defines a custom Intent action
        public static final String BROADCAST_ACTION =
                "com.symeza.classifiedsagent.BROADCAST";

        // Defines the key for the status "extra" in an Intent
        public static final String EXTENDED_DATA_STATUS =
                "com.symeza.classifiedsagent.STATUS";
    }

    public ResponseReceiver (Context ctx, IActionViewHelper actionViewHelper) {
        this.mContext = ctx;
        this.mActionViewHelper = actionViewHelper;
    }

    /**
     * Codes 0 and 8 expand the view; 1, 2, 3, 4, 6 and 11 collapse it and show a matching message;
     * 7 and 9 only collapse it; 5 and any unlisted code leave the view alone.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // status 5 is used when the intent carries no status
        switch(intent.getIntExtra(Constants.EXTENDED_DATA_STATUS
                , 5)) {
            case 0:
                mActionViewHelper.expandActionView();
                break;
            case 4:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.possible_connection_error), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.url_not_valid), Toast.LENGTH_SHORT).show();
                break;
            case 11:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.setting_agent_fetching_error) , Toast.LENGTH_SHORT).show();
                break;
            case 8:
                mActionViewHelper.expandActionView();
                break;
            case 2:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.agent_already_set), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.agent_set), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                mActionViewHelper.colapseActionView();
                break;
            case 9:
                mActionViewHelper.colapseActionView();
                break;
            case 6:
                mActionViewHelper.colapseActionView();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.setting_agent_failed) , Toast.LENGTH_SHORT).show();
                break;
            case 5:

                break;
            default:
                break;
        }

        // Runs after every status, including the default, so refreshing is turned back on even
        // when nothing else changed.
        AdsNotifierApplication.getInstance().setRefreshingEnabled(true);
    }
}
