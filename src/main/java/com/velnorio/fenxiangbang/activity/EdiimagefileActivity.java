/*
 * Reuses the image picker and uploader unchanged, but once the uploads end it reopens the
 * article-editing screen for the same article instead of going on to describe the pictures.
 */
package com.velnorio.fenxiangbang.activity;

import android.content.Intent;

import org.json.JSONArray;

/**
 * 修改文章时添加图片: 选图上传同ImgFileListActivity, 传完回到修改文章页
 * */
public class EdiimagefileActivity extends ImgFileListActivity {

	@Override
	protected void onUploadFinished(JSONArray jsonArray) {
		// 512: 修改文章页据此重新加载; 它打开本页后已finish(), 所以带上文章id重新打开它
		Intent intent = new Intent(EdiimagefileActivity.this, AlterarticleActivity.class);
		intent.putExtra("touid", getArticleId());
		setResult(512, intent);
		startActivity(intent);
		finish();
	}
}
