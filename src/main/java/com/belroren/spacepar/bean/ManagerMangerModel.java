/*
 * Carries seven text values parsed from one JSON object. getModel builds a new instance from JSON
 * and leaves the instance it is called on unchanged. Every field is a String, so Gson keeps the
 * value under each matching key as text, and a JSON number such as 12 is stored as "12".
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ManagerMangerModel implements Serializable {
	
	private String stationName;
	
	private String myCountJ;
	
	private String myCountT;
	
	private String myCountD;
	
	private String stationNote;
	
	private String station;
	
	private String retStationType ;

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getMyCountJ() {
		return myCountJ;
	}

	public void setMyCountJ(String myCountJ) {
		this.myCountJ = myCountJ;
	}

	public String getMyCountT() {
		return myCountT;
	}

	public void setMyCountT(String myCountT) {
		this.myCountT = myCountT;
	}

	public String getMyCountD() {
		return myCountD;
	}

	public void setMyCountD(String myCountD) {
		this.myCountD = myCountD;
	}

	@Override
	public String toString() {
		return "ManagerMangerModel [stationName=" + stationName + ", myCountJ="
				+ myCountJ + ", myCountT=" + myCountT + ", myCountD="
				+ myCountD + ", stationNote=" + stationNote + "]";
	}
	
	/**
	 * Returns null for null or empty json. A value that is not a JSON object makes Gson throw
	 * JsonSyntaxException. Keys missing from the object leave their fields null, since none of the
	 * fields is primitive.
	 */
	public ManagerMangerModel getModel(String json){
		Gson gson = new Gson();
		Type type = new TypeToken<ManagerMangerModel>() {
		}.getType();
		ManagerMangerModel model = gson.fromJson(json, type);
		return model;
	}

	public String getStationNote() {
		return stationNote;
	}

	public void setStationNote(String stationNote) {
		this.stationNote = stationNote;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getRetStationType() {
		return retStationType;
	}

	public void setRetStationType(String retStationType) {
		this.retStationType = retStationType;
	}

}
