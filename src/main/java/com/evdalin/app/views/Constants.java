/*
 * Holds the base API addresses, and ROOT_URL selects which one requests use.
 */
package com.evdalin.app.views;

public final class Constants {
	/**
	 * 内测
	 */
	public static final String DEV = "http://api.service.example/api";
	public static final String VIB = "http://203.0.113.10:801/api";
	/** 
	 * 当前地址
	 */
	public static final String ROOT_URL = DEV;
	
}
