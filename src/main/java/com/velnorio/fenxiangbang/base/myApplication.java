/*
 * Holds process-wide state shared between activities: which main tab to open, and the pictures
 * just uploaded, which the image picker stores for the next screen. The static kApiURL and kURL
 * read system properties so the server addresses can be redirected, as the tests do.
 */
package com.velnorio.fenxiangbang.base;

import android.app.Application;

import org.json.JSONArray;

public class myApplication extends Application {
	/** MainActivity打开哪个标签: "22"首页, "88"我们 **/
	private String tab = "22";
	/** 刚上传的文章图片 {file_id, article_id, description, url} **/
	private JSONArray pictures = new JSONArray();

	public String getTab() {
		return tab;
	}

	public void setTab(String tab) {
		this.tab = tab;
	}

	public JSONArray getPictures() {
		return pictures;
	}

	public void setPictures(JSONArray pictures) {
		// Keeps the caller's array itself; later changes to it remain visible here.
		this.pictures = pictures;
	}

	/** 接口地址, 系统属性kApiURL可改, 否则用present **/
	public static String kApiURL(String present) {
		return System.getProperty("kApiURL", present);
	}

	/** 服务器图片地址, 系统属性kURL可改, 否则用present **/
	public static String kURL(String present) {
		return System.getProperty("kURL", present);
	}
}
