/*
 * Stores one Serializable object per key, using Java serialization, as a file in the app's files
 * directory. readObject returns what saveObject wrote, and both methods log failures and carry on
 * without throwing.
 */
package com.talrolio.mobilelearningclient.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in the app's files under a key, across launches. Saving null
 * forgets the key.
 */
public class ObjectSaveReadUtil<T> {

	public void saveObject(T obj, String key) {
		// The key is used as the file name itself, so equal keys always share one file.
		File file = new File(Global.appContext.getFilesDir(), key);
		if (obj == null) {
			file.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public T readObject(String key) {
		File file = new File(Global.appContext.getFilesDir(), key);
		// A key never saved, or one cleared by saving null, reads as null, the same as a failed or
		// corrupt read.
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// The cast is unchecked, so a file holding another type fails only where the caller
			// uses the result.
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
