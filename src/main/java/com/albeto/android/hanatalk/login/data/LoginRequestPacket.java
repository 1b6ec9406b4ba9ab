/*
 * Builds the login request. Setters store each field with its byte length, and the password,
 * target id and phone number are encrypted with the given key. makeBody then writes them as length
 * prefixes and values in a fixed order after the header set in the constructor. Fields never set
 * keep their default zero lengths.
 */
package com.albeto.android.hanatalk.login.data;

import android.text.TextUtils;

import com.albeto.android.common.util.DataEncryption;
import com.albeto.android.common.util.StringUtils;
import com.albeto.android.hanatalk.packet.AbstractRequestPacket;

import java.io.OutputStream;

public class LoginRequestPacket extends AbstractRequestPacket {
	private int mUserIdLength;
	private String mUserId;
	private int mEncryptType;
	private int mEncryptPwdLength;
	private byte[] mEncryptPwd;
	private int mEncryptKeySerial;
	private int mOsVersionLength;
	private String mOsVersion;
	private int mCountryCode;
	private int mEncryptTargetIdLength;
	private byte[] mEncryptTargetId;
	private int mEncryptPhoneNumberLength;
	private byte[] mEncryptPhoneNumber;

	public LoginRequestPacket() {
		super();

		setHeader(108, 16, 257, 1, 0, 0, 0, 0);
	}

	public void setUserId(String userId) {
		mUserId = userId;
		// This stored length is used by makeBody both as the one-byte prefix and as the count of
		// id bytes written.
		mUserIdLength = getLength(userId);
	}
	
	public void setUserPwd(String userPwd, String keyCode) {
		// If either value is empty, no password is sent: the type is 0 and the length 0.
		if (StringUtils.isEmpty(userPwd) || StringUtils.isEmpty(keyCode)) {
			mEncryptType = 0;
			mEncryptPwdLength = 0;
			mEncryptPwd = null;
			return;
		}

		try {
			// Type 2 goes with the encryptWithSeed output. The length is taken from the cipher
			// bytes, not from the plain password.
			mEncryptType = 2;
			mEncryptPwd = DataEncryption.encryptWithSeed(userPwd.getBytes(), keyCode.getBytes());
			mEncryptPwdLength = mEncryptPwd.length;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setEncryptKeySerial(int serialNumber) {
		mEncryptKeySerial = serialNumber;
	}

	public void setOsVersion(String version) {
		mOsVersion = version;
		mOsVersionLength = getLength(version);
	}

	public void setCountryCode(int code) {
		mCountryCode = code;
	}

	public void setTargetId(String targetId, String keyCode) {
		// Without a key the call does nothing, so an earlier target id stays. An empty target id
		// clears the field to zero length.
		if (TextUtils.isEmpty(keyCode)) {
			return;
		}
		
		try {
			if (TextUtils.isEmpty(targetId)) {
				mEncryptTargetId = null;
				mEncryptTargetIdLength = 0;
			} else {
				mEncryptTargetId = DataEncryption.encryptWithSeed(targetId.getBytes(), keyCode.getBytes());
				mEncryptTargetIdLength = mEncryptTargetId.length;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setPhoneNumber(String phoneNumber, String keyCode) {
		// Without a key nothing changes. Otherwise the number is encrypted and its cipher length
		// is stored.
		if (TextUtils.isEmpty(keyCode)) {
			return;
		}
		
		try {
			mEncryptPhoneNumber = DataEncryption.encryptWithSeed(phoneNumber.getBytes(), keyCode.getBytes());
			mEncryptPhoneNumberLength = mEncryptPhoneNumber.length;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void makeBody(OutputStream output) {
		// These widths define the wire layout: a one-byte id length, a one-byte type, a two-byte
		// password length, a four-byte key serial, a one-byte OS version length and a two-byte
		// country code. These are followed by two-byte lengths for the target id and the phone
		// number.
		write(output, mUserIdLength, 1);
		write(output, mUserId, mUserIdLength);
		write(output, mEncryptType, 1);
		write(output, mEncryptPwdLength, 2);
		write(output, mEncryptPwd, mEncryptPwdLength); 
		write(output, mEncryptKeySerial, 4);
		// A constant 2 is written in two bytes, between the key serial and the OS version.
		write(output, 2, 2);
		write(output, mOsVersionLength, 1);
		write(output, mOsVersion, mOsVersionLength); // os version
		write(output, mCountryCode, 2);
		write(output, mEncryptTargetIdLength, 2);
		write(output, mEncryptTargetId, mEncryptTargetIdLength);
		write(output, mEncryptPhoneNumberLength, 2);
		write(output, mEncryptPhoneNumber, mEncryptPhoneNumberLength);
	}
}
