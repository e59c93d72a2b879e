/*
 * Serializable description of one subtitle track, defaulting to an unselected inner subtitle at
 * index and stream index 0; toString joins title, language and codec name with two dashes.
 */
package com.talrolio.moboplayer.android.nil.library;

import java.io.Serializable;

public class LocalSubtitle implements Serializable{

	private static final long serialVersionUID = -6710231091229647703L;
	public String title;
	public String lanuage="";
	public String codecName="";
	
	public boolean isInnerSubtitle=true;
	public int index=0;
	
	public int streamIndex=0;
	
	public boolean isSelected=false;
	
	public String toString(){
		String text=title+"--"+lanuage+"--"+codecName;
		return text;
	}
}
