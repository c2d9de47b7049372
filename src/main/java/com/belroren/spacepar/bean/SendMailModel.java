/*
 * Carries a shipping request as plain String fields with a getter and a setter each. Nothing here
 * is parsed or checked, so amounts, weight and time are all text, and any field never set stays
 * null. Being Serializable lets the whole object travel in an Android Intent or Bundle between
 * screens.
 */
package com.belroren.spacepar.bean;

import java.io.Serializable;

/**
 * 寄件申请的内容，从寄件申请页传到寄件确认页
 */
@SuppressWarnings("serial")
public class SendMailModel implements Serializable {
	/**
	 * The sender fields come first, and their accessors below follow the same order.
	 */
	private String sendUserName;
	private String sendUserMobile;
	private String sendCity;
	private String sendAddress;
	private String sendPoint;
	/**
	 * The receiver fields mirror the sender fields one for one, in the same order.
	 */
	private String receiveUserName;
	private String receiveUserMobile;
	private String receiveCity;
	private String receiveAddress;
	private String receivePoint;
	/**
	 * The article fields hold text only. Price, weight and time are not numbers here, so any
	 * caller that computes with them must parse them first.
	 */
	private String articleName;
	private String articleTime;
	private String articlePrice;
	private String articleWeight;
	private String articleMessage;
	/**
	 * insured and freight are also text, unlike QueryMoneyModel, where the same two amounts are
	 * doubles.
	 */
	private String insured;
	private String freight;

	/**
	 * Each getter and setter pair reads or replaces one field with no copying or checks, so a null
	 * that is set stays null.
	 */
	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getSendUserMobile() {
		return sendUserMobile;
	}

	public void setSendUserMobile(String sendUserMobile) {
		this.sendUserMobile = sendUserMobile;
	}

	public String getSendCity() {
		return sendCity;
	}

	public void setSendCity(String sendCity) {
		this.sendCity = sendCity;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getSendPoint() {
		return sendPoint;
	}

	public void setSendPoint(String sendPoint) {
		this.sendPoint = sendPoint;
	}

	public String getReceiveUserName() {
		return receiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public String getReceiveUserMobile() {
		return receiveUserMobile;
	}

	public void setReceiveUserMobile(String receiveUserMobile) {
		this.receiveUserMobile = receiveUserMobile;
	}

	public String getReceiveCity() {
		return receiveCity;
	}

	public void setReceiveCity(String receiveCity) {
		this.receiveCity = receiveCity;
	}

	public String getReceiveAddress() {
		return receiveAddress;
	}

	public void setReceiveAddress(String receiveAddress) {
		this.receiveAddress = receiveAddress;
	}

	public String getReceivePoint() {
		return receivePoint;
	}

	public void setReceivePoint(String receivePoint) {
		this.receivePoint = receivePoint;
	}

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(String articleTime) {
		this.articleTime = articleTime;
	}

	public String getArticlePrice() {
		return articlePrice;
	}

	public void setArticlePrice(String articlePrice) {
		this.articlePrice = articlePrice;
	}

	public String getArticleWeight() {
		return articleWeight;
	}

	public void setArticleWeight(String articleWeight) {
		this.articleWeight = articleWeight;
	}

	public String getArticleMessage() {
		return articleMessage;
	}

	public void setArticleMessage(String articleMessage) {
		this.articleMessage = articleMessage;
	}

	public String getInsured() {
		return insured;
	}

	public void setInsured(String insured) {
		this.insured = insured;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}
}
