/*
 * Serializable description of one audio track; toString joins title and language with two dashes,
 * as in "Main--en", and index starts at 0.
 */
package com.talrolio.moboplayer.android.nil.library;

import java.io.Serializable;

public class LocalAudioInfo implements Serializable{

	private static final long serialVersionUID = -554156939021638607L;

	public String title;
	public String lanuage;
	public String codecName;
	public String sampleRate;
	public String soundTrack;
	
	public int index=0;
	
	public String toString(){
		String text=title+"--"+lanuage;
		return text;
	}
}
