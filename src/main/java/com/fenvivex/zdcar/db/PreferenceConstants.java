/*
 * Names the keys under which the app's settings are stored as strings. Each value is the key
 * actually written to storage, so changing a value leaves anything saved under the old key unread.
 */
package com.fenvivex.zdcar.db;

/**
 * Keys of the app's settings in the default SharedPreferences.
 */
public class PreferenceConstants {
	/**
	 * Every constant here must keep a distinct string, or two settings would read and overwrite
	 * the same stored entry.
	 */
	public static final String UID = "uid";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String REALNAME = "realname";
	public static final String MOBILE = "mobile";
	public static final String SEX = "sex";
	public static final String ADDRESS = "address";
	public static final String RANK = "rank";
	public static final String STATUS = "status";
	public static final String SALESMAN = "salesman";
	public static final String USERID = "userid";
	public static final String UPDATETIME = "updatetime";
	public static final String CREATTIME = "createtime";
	public static final String EXTENDS = "extends";
	public static final String CAR = "car";
	public static final String FACE = "face";
	public static final String USERCITY = "usercity";
	public static final String USERCITYNO = "usercityno";
	public static final String ABOUTUSID = "aboutus_id";
	public static final String INFONUM = "info_num";
	public static final String ORDERCARDNUM = "order_card_num";
	public static final String CARDNUM = "card_num";
}
