/*
 * Listens for incoming SMS broadcasts and pulls a numeric verification code out of the first
 * message containing both keyword strings. recvAuthCode registers a one-shot receiver on the given
 * context, replacing any earlier one so only a single receiver per agent is active. When a
 * matching message arrives, the listener gets the code and the receiver unregisters itself.
 * SMSReceiver turns either the standard SMS-received broadcast or a second action into plain
 * message text for onSMSReceived.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * 自动接收验证码
 */
public class SMSAgent {

	private static final String TAG = "SMSAgent";
	private Context context = null;
	/**
	 * The currently registered receiver, or null when none is; kept so it can be unregistered
	 * before being replaced.
	 */
	private SMSReceiver receiver = null;

    public SMSAgent(Context context) {
        this.context = context;
    }
    
    /**
     * 监听验证码短信接收回调接口
     */
    public interface OnRecvListener {
        /**
         * 监听短信接收
         * 
         * @param authCode
         *            验证码
         */
        void onReceived(String authCode);
    }
	
    /**
     * 自动接收验证码
     * 
     * @param listener
     *            监听短信接收回调
     * @return true 开始监听; false 监听失败不能接收验证码
     */
    public synchronized boolean recvAuthCode(OnRecvListener listener) {
        // Unregistering first stops two receivers from both firing for the same message when this
        // is called again.
        if (null != receiver) {
            LOG.i(TAG, "unregister old receiver, register new");
            context.unregisterReceiver(receiver);
        }
        final OnRecvListener tlistener = listener;
        receiver = new SMSReceiver() {
            @Override
            public void onSMSReceived(String msg) {
                // Messages lacking either keyword are ignored and the receiver stays registered
                // for the next one.
                if (msg.contains("酷云") && msg.contains("验证码")) {
                    tlistener.onReceived(getAuthCode(msg));
                    // After one code is delivered the receiver is removed, so later messages never
                    // reach the listener.
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            }
        };
        context.registerReceiver(receiver, SMSReceiver.getIntentFilter());
        return true;
    }
    
    // 取短信中第一段至少4位的数字作为验证码
    private String getAuthCode(String msg) {
    	// Splitting on runs of non-digits turns "code 12 and 483920" into "", "12", "483920"; the
    	// first piece of at least four digits, "483920", is returned, and with none the result is
    	// an empty string.
    	String regular = "[^0-9]{1,}";
        String[] ss = msg.split(regular);
        for (String s : ss) {
            if (s.length() >= 4) {
                return s;
            }
        }
        return "";
    }
    
    /**
     * 接收短信广播
     */
    public static abstract class SMSReceiver extends BroadcastReceiver {

        private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        /**
         * Second action whose intent carries the text directly in a "body" extra instead of as
         * PDUs.
         */
        private static final String CP_ACTION = "com.yulong.mms.NEW_MESSAGE_EXTERNAL";

        /**
         * 获取Intent的意图内容
         */
        public static IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION);
            filter.addAction(CP_ACTION);
            return filter;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action) {
                if (ACTION.equals(action)) {
                    // A long SMS can arrive as several PDUs; each is decoded and the bodies are
                    // joined in order so the code is searched in the full text.
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                    SmsMessage[] smsMessages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    StringBuffer msg = new StringBuffer();
                    for (SmsMessage sms : smsMessages) {
                        msg.append(sms.getDisplayMessageBody());
                    }
                    onSMSReceived(msg.toString());
                } else if (CP_ACTION.equals(action)) {
                    onSMSReceived(intent.getStringExtra("body"));
                }
            }
        }

        /**
         * 监听到短信接收
         * @param msg 短信接收信息
         */
        public abstract void onSMSReceived(String msg);

    }
}
