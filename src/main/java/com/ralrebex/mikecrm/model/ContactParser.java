package com.ralrebex.mikecrm.model;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.ralrebex.mikecrm.entities.BaseContact;
import com.ralrebex.mikecrm.util.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 通讯录解析器。
 */
public class ContactParser{

	/**
	 * 读取联系人。
	 * 
	 * @param uri 联系人uri。
	 * @param cr 内容解析器。
	 * @return 联系人。
	 */
	public BaseContact readContact(Uri uri, ContentResolver cr){
		try(AssetFileDescriptor fd = cr.openAssetFileDescriptor(uri, "r")){
			FileInputStream fis = fd.createInputStream();
			// An unknown declared length (-1) makes this allocation throw; the catch then returns
			// null.
			byte[] buf = new byte[(int)fd.getDeclaredLength()];
			fis.read(buf);

			return parseContactLines(new String(buf));
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 解析联系人文本。
	 * 
	 * @param content 联系人文本。
	 * @return 联系人。
	 */
	protected BaseContact parseContactLines(String content){
		BaseContact contact = new BaseContact();

		// CRLF split; the empty string after the final line break is dropped. Every line needs a
		// colon, or parts[1] throws and readContact returns null.
		String[] lines = content.split("\r\n");
		for(int i = 0; i < lines.length; i++){
			LogUtils.debug("lines + " + i + ": " + lines[i]);

			String[] parts = lines[i].split(":");
			String[] params = parts[0].split(";");
			LogUtils.debug("params : "+params[0]);

			String value = parts[1];
			LogUtils.debug("params value : " + value);
			
		}

		return contact;
	}
}
