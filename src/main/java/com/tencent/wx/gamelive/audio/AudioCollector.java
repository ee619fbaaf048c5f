/*
 * Starts and stops native recording and switches audio output between the speakerphone and
 * headsets. startAudio turns the speaker on when no headset is found, registers a receiver for
 * wired and Bluetooth headset events, then starts recording; stopAudio reverses these steps. The
 * receiver and getAudioDeviceConnectionState maintain two static flags that decide between speaker
 * and headset. Audio focus changes pause or resume recording, but only while the app is in the
 * foreground. The context, AudioManager and flags are static, so all instances share them and the
 * latest constructor call sets them.
 */
package com.tencent.wx.gamelive.audio;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.util.DeviceInfo;

public class AudioCollector implements AudioManager.OnAudioFocusChangeListener{
	private static final String TAG= "AudioCollector";
	public static int ChannelCount = 2;
	private static Context mContext= null;
	private static AudioFocusRequest focusRequest;
	/**
	 * Bits combined by getAudioDeviceConnectionState: wired is 1, Bluetooth is 2, and both
	 * together give 3.
	 */
	private static final int kHeadsetState_Wired= 0x1;
	private static final int kHeadsetState_Wireless= 0x2;
	private static final int kHeadsetState_Both= 0x3;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private static AudioManager mAudioManager = null;
	private static boolean mIsHeadsetConnected = false;//有线耳机是否连接
	private static boolean mIsBluetoothConnected = false;//无线耳机是否连接(蓝牙)
	public AudioCollector(Context context) {
		mContext= context;
		mAudioManager =(AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	private native int startRecording(int channelCount,int sampleRate);
	private native void stopRecording();
	private native int pauseRecording();
	private native int resumeRecording();
	/**
	 * The channel argument is only logged; native recording receives the static ChannelCount
	 * instead.
	 */
	public void startAudio(int channel,int sampleRate){
		Log.i(TAG,"startAudio flag:"+channel);
		Log.i(TAG,"AudioDeviceConnectionState:"+
				getAudioDeviceConnectionState());
		// 无耳机连接时打开扬声器
		if(getAudioDeviceConnectionState() == 0)
			mAudioManager.setSpeakerphoneOn(true);
		registerHeadsetPlugReceiver();
		startRecording(ChannelCount,sampleRate);
		Log.i(TAG,"start audio record successful");
	}

	public void pauseAudio() {
		pauseRecording();
	}
	public void resumeAudio() {
		resumeRecording();
	}
	/**
	 * Unregisters first, then stops recording, then re-checks the devices, so the speaker is left
	 * on only when no headset is found.
	 */
	public void stopAudio(){
		unregisterHeadsetPlugReceiver();
		stopRecording();
		Log.i(TAG,"stop audio record successful");
		mAudioManager.setSpeakerphoneOn(getAudioDeviceConnectionState()
		== 0);
	}

	/**
	 * On API 26 and above, the request is kept in the static focusRequest so releaseAudioFocus can
	 * abandon the same object. Delayed gain is accepted, so the grant may arrive later through
	 * onAudioFocusChange.
	 */
	public void requestAudioFocus() {
		Log.i(TAG, "requestAudioFocus");
		if (Build.VERSION.SDK_INT >= 26) {
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();

			focusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(playbackAttributes)
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(this)
							.build();
			mAudioManager.requestAudioFocus(focusRequest);
		} else {
			mAudioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}


	/**
	 * On API 26 and above this relies on requestAudioFocus having run first, because focusRequest
	 * is built only there.
	 */
	public void releaseAudioFocus() {
		Log.i(TAG, "releaseAudioFocus");
		if (Build.VERSION.SDK_INT >= 26) {
			mAudioManager.abandonAudioFocusRequest(focusRequest);
		} else {
			mAudioManager.abandonAudioFocus(this);
		}

	}

	/**
	 * Any change other than a full gain, including transient loss and ducking, pauses recording.
	 * In the background neither pause nor resume runs, so recording keeps its last state.
	 */
	public void onAudioFocusChange(int focusChange) {
		Log.i(TAG, "onAudioFocusChange: " + focusChange);
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (!isBackground()) {
				resumeAudio();
			}
		} else {
			if (!isBackground()) {
				pauseAudio();
			}
		}
	}

	/**
	 * Only foreground or visible importance counts as not in the background; a failed lookup is
	 * treated as background.
	 */
	private static boolean isBackground() {
		Log.i(TAG, "is background call.\n");
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		try {
			ActivityManager.getMyMemoryState(myProcess);
			int importance = myProcess.importance;
			if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					|| importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ) {
				Log.i(TAG, "is not background .\n");
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "getMyMemoryState fail.\n");
		}
		return true;
	}

	/**
	 * The platform throws when unregistering a receiver that was never registered; the exception
	 * is caught and logged here.
	 */
	private void unregisterHeadsetPlugReceiver(){
		try {
			if (mContext != null) {
				mContext.unregisterReceiver(mHeadSetReceiver);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG,"Registe headset failed!!! The exception is "+e.toString());
		}
	}
	private void registerHeadsetPlugReceiver() {
		if (mContext != null) {
			try {
				IntentFilter headsetFilter = new IntentFilter();
				headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
				// Same string as BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, the first
				// action onReceive checks.
				headsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
				// Two specific device models also listen for Bluetooth adapter on/off changes.
				// onReceive acts only on the headset connection and wired plug actions.
				if("EVA-AL00".equals(DeviceInfo.getDeviceModel())||"Nexus 6P".equals(DeviceInfo.getDeviceModel()))
					headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				mContext.registerReceiver(mHeadSetReceiver, headsetFilter);
			} catch (Exception e) {
				Log.i(TAG, "Registe headset failed!!! The exception is " + e.toString());
			}
		}
	}
	private BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {//蓝牙广播状态连接，断开或者正在连接
					int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
					if (state == BluetoothHeadset.STATE_CONNECTED) {
						Log.i(TAG, "bluetooth connect ,cur state is " + state);
						// Without SCO available off call, the handler returns before it sets the
						// Bluetooth flag or turns the speaker off.
						if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
							Log.w(TAG, "bluetooth connect, isBluetoothScoAvailableOffCall is " + mAudioManager.isBluetoothScoAvailableOffCall());
							return;
						}
						mIsBluetoothConnected = true;
						mAudioManager.setSpeakerphoneOn(false);
					}
					else if(state == BluetoothHeadset.STATE_DISCONNECTED) {
						Log.i(TAG, "bluetooth disconnect,cur state is " + state + "  mIsHeadsetConnected:" + mIsHeadsetConnected);
						mIsBluetoothConnected = false;
						// Returns to the speaker only if no wired headset is flagged and a fresh
						// device check also finds none. That check can set the Bluetooth flag
						// again if either profile still reports connected.
						if(!mIsHeadsetConnected){
							//如果有线耳机也没连接,还在用领用手机,则需跳转到扬声器
							if(getAudioDeviceConnectionState() == 0){
								mAudioManager.setSpeakerphoneOn(true);
							}
						}
					}
					else if(state == BluetoothHeadset.STATE_CONNECTING) {
						Log.i(TAG, "bluetoothHeadset connecting...");
					}
				} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {//有线耳机状态广播
					if (intent.hasExtra("state")) {
						// State 0 means unplugged and 1 means plugged; any other value, including
						// the default -1, changes nothing.
						int state = intent.getIntExtra("state", -1);
						switch (state) {
							case 0: //disconnect headset
								Log.i(TAG, "headset disconnect " + ",cur state is " + state + "  mIsBluetoothConnected: " + mIsBluetoothConnected);
								mIsHeadsetConnected = false;
								if(!mIsBluetoothConnected)
								{
									//如果无线耳机也没连接,还在用领用手机,则需跳转到扬声器
									if(getAudioDeviceConnectionState() == 0){
										mAudioManager.setSpeakerphoneOn(true);
									}
								}
								break;
							case 1:
								Log.i(TAG, "headset connect ,cur state is " + state);
								mIsHeadsetConnected = true;
								mAudioManager.setSpeakerphoneOn(false);
								break;
						}
						Log.i(TAG, "BroadcastReceiver ACTION_HEADSET_PLUG onReceive");
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	};


	/**
	 * 获取耳机的连接状态
	 * @return 0：没有耳机，1：数据线耳机，2：蓝牙耳机，3：蓝牙和数据线耳机
	 */
	public int getAudioDeviceConnectionState() {
		// Example: a wired headset plugged in with the Bluetooth flag set gives 1 | 2 = 3.
		byte value= 0;

		// The wired flag is recomputed on every call, overwriting what the receiver set.
		if(mAudioManager.isWiredHeadsetOn())
		{
			mIsHeadsetConnected= true;
		}
		else{
			mIsHeadsetConnected= false;
		}

		if(mBluetoothAdapter==null)
		{
			mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
		}
		// The Bluetooth flag is set here but never cleared, so a true value stays until the
		// receiver sees a disconnect. If the adapter is missing or off, the previous value is used
		// as is.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.A2DP);
			int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
			// A connection on either the A2DP or the headset profile counts as a Bluetooth
			// headset.
			if( headset == BluetoothHeadset.STATE_CONNECTED || a2dp == BluetoothHeadset.STATE_CONNECTED){
				mIsBluetoothConnected= true;
			}
			Log.i(TAG, "getHeadsetDeviceStatus   a2dp:" + a2dp + " headset:" + headset + " mIsHeadsetConnected:" + mIsHeadsetConnected + " mIsBluetoothConnected:"+mIsBluetoothConnected);
		}
		if(mIsHeadsetConnected)
		{
			value |= kHeadsetState_Wired;
		}
		if(mIsBluetoothConnected)
		{
			value |= kHeadsetState_Wireless;
		}

		return (int) value;
	}
}
