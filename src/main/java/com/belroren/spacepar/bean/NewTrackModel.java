/*
 * A plain holder for one track entry with no parser of its own; it exposes getters only.
 */
package com.belroren.spacepar.bean;

import java.io.Serializable;

/**
 * 快件的最新跟踪记录
 */
@SuppressWarnings("serial")
public class NewTrackModel implements Serializable {
	private long tracetime;
	private String name;
	private String info;

	public long getTracetime() {
		return tracetime;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
