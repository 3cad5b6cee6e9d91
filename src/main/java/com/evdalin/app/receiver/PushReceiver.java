/*
 * Acts only on JPush's message-received broadcast: it first saves the unread flag in shared
 * preferences, then re-broadcasts the message text and extras under UserActivity's action and keys
 * for any registered screen.
 */
package com.evdalin.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.evdalin.app.ui.mine.UserActivity;
import com.evdalin.app.utils.SharedPreferencesUtil;

/**
 * Takes JPush's custom messages: stores the unread flag and hands the message on to the open
 * screens.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Saved before the relay so the flag holds even when no screen is listening.
            SharedPreferencesUtil.saveIcMessage(context, true);
            Intent message = new Intent(UserActivity.MESSAGE_RECEIVED_ACTION);
            message.putExtra(UserActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra(UserActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(message);
        }
    }
}
