/*
 * When the phone rings, sets iCallStateRinging to 1 and pauses playback; no code here resets the
 * flag.
 */
package com.solmevex.lord_shiva;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class WhitePhoneStateListener extends PhoneStateListener
{
	public static int iCallStateRinging;

	@Override
	public void onCallStateChanged(int state, String phoneNumber)
	{
		if(state == TelephonyManager.CALL_STATE_RINGING)
		{
			iCallStateRinging = 1;
			MainActivity.firePauseButtonTouch();
		}
	}
}
