/*
 * Holds one record parsed by Gson from a JSON array, and getbase turns such an array into a list
 * of records. getbase parses the whole array first. Then, for each non-null element, it writes the
 * loosely typed newtrack value back out as JSON and parses that text with getTrackModel into the
 * element's mTrackModel. The parsed list is also stored in the receiving instance's lists field,
 * replacing whatever was there. Gson matches JSON keys to field names exactly, so renaming a field
 * changes which key it reads.
 */
package com.belroren.spacepar.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MailListModel implements Serializable {
	
	/**
	 * Public and starts empty, and getbase replaces it with the parsed list. Gson builds each
	 * element through the implicit no-argument constructor, so every element also starts with its
	 * own empty list unless the JSON has a lists key.
	 */
	public List<MailListModel> lists = new ArrayList<MailListModel>();
	
	private int id;
	
	private String courierid;
	
	private int ispay;
	
	private int status;
	
	private String from_city;
	
	private String to_city;
	
	private String from_user;
	
	private String to_user;
	
	private String from_addr;
	
	private String to_addr;
	
	/**
	 * Starts as an empty string because the field initialiser runs when Gson constructs the
	 * object. A missing pulltime key keeps the empty string, while an explicit JSON null sets it
	 * to null; arrivetime below behaves the same way.
	 */
	private String pulltime = "";
	
	private String arrivetime = "";
	
	/**
	 * Gson reads this into a plain Object. getbase writes it back as JSON and parses that into
	 * mTrackModel.
	 */
	private Object newtrack;
	
	private int commentpull_id;
	
	private int commentpush_id;
	
	private int staff_id;
	
	private int staff_id_distribute;
	
	private int usertype;
	
	/**
	 * Set by getbase through setmTrackModel. A model parsed any other way keeps it null unless the
	 * JSON itself has an mTrackModel key.
	 */
	private NewTrackModel mTrackModel;
	
	

	@Override
	public String toString() {
		return "MailListModel [lists=" + lists + ", id=" + id + ", courierid="
				+ courierid + ", ispay=" + ispay + ", status=" + status
				+ ", from_city=" + from_city + ", to_city=" + to_city
				+ ", from_user=" + from_user + ", to_user=" + to_user
				+ ", from_addr=" + from_addr + ", to_addr=" + to_addr
				+ ", pulltime=" + pulltime + ", arrivetime=" + arrivetime
				+ ", newtrack=" + newtrack + ", commentpull_id="
				+ commentpull_id + ", commentpush_id=" + commentpush_id
				+ ", staff_id=" + staff_id + ", staff_id_distribute="
				+ staff_id_distribute + ", usertype=" + usertype
				+ ", mTrackModel=" + mTrackModel + "]";
	}

	public NewTrackModel getmTrackModel() {
		return mTrackModel;
	}

	public void setmTrackModel(NewTrackModel mTrackModel) {
		this.mTrackModel = mTrackModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIspay() {
		return ispay;
	}

	public void setIspay(int ispay) {
		this.ispay = ispay;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFrom_city() {
		return from_city;
	}

	public void setFrom_city(String from_city) {
		this.from_city = from_city;
	}

	public String getTo_city() {
		return to_city;
	}

	public void setTo_city(String to_city) {
		this.to_city = to_city;
	}

	public String getFrom_user() {
		return from_user;
	}

	public void setFrom_user(String from_user) {
		this.from_user = from_user;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}

	public String getFrom_addr() {
		return from_addr;
	}

	public void setFrom_addr(String from_addr) {
		this.from_addr = from_addr;
	}

	public String getTo_addr() {
		return to_addr;
	}

	public void setTo_addr(String to_addr) {
		this.to_addr = to_addr;
	}

	public int getCommentpull_id() {
		return commentpull_id;
	}

	public void setCommentpull_id(int commentpull_id) {
		this.commentpull_id = commentpull_id;
	}

	public int getCommentpush_id() {
		return commentpush_id;
	}

	public void setCommentpush_id(int commentpush_id) {
		this.commentpush_id = commentpush_id;
	}

	public int getStaff_id() {
		return staff_id;
	}

	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}

	public int getStaff_id_distribute() {
		return staff_id_distribute;
	}

	public void setStaff_id_distribute(int staff_id_distribute) {
		this.staff_id_distribute = staff_id_distribute;
	}

	public String getPulltime() {
		return pulltime;
	}

	public void setPulltime(String pulltime) {
		this.pulltime = pulltime;
	}

	
	public String getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(String arrivetime) {
		this.arrivetime = arrivetime;
	}

	public Object getNewtrack() {
		return newtrack;
	}

	public void setNewtrack(Object newtrack) {
		this.newtrack = newtrack;
	}

	/**
	 * listJSON must hold a JSON array. For null or empty input Gson returns null, lists becomes
	 * null, and lists.size() then throws NullPointerException. Malformed text makes fromJson throw
	 * JsonSyntaxException before the assignment, so lists keeps its earlier value.
	 */
	public List<MailListModel> getbase(String listJSON) {
		Gson listGSON = new Gson();
		Type listType = new TypeToken<List<MailListModel>>() {
		}.getType();
		this.lists = listGSON.fromJson(listJSON, listType);
		
		// JSON null entries stay in the returned list as null and are skipped here. For an entry
		// without newtrack, toJson(null) yields the text null, which getTrackModel parses back to
		// null, so mTrackModel stays null.
		for (int j = 0; j < lists.size(); j++) {
			MailListModel model = lists.get(j);
			if (model != null) {
				// Gson has read newtrack as a map; it is written back as JSON to be parsed again.
				String newTrack = listGSON.toJson(model.getNewtrack());
				lists.get(j).setmTrackModel(getTrackModel(newTrack));
			}

		}
		return lists;
	}
	
	/**
	 * Reads no state of this instance and returns a new NewTrackModel, or null when track is null,
	 * empty or the text null.
	 */
	public NewTrackModel getTrackModel(String track){
		Gson trackGson = new Gson();
		Type type = new TypeToken<NewTrackModel>() {
		}.getType();
		NewTrackModel newTrack = trackGson.fromJson(track, type);
		return newTrack;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

}
