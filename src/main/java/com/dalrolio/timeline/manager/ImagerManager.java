/*
 * Loads remote and local images into ImageViews with Glide. The storage folder depends on the kind
 * of image and on whether the package name contains "inner". The int-kind load overloads first
 * check isDestroy and skip any context that is not a live Activity, while the Uri and loadRound
 * overloads load without that check.
 */
package com.dalrolio.timeline.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.timeline.utils.ImageUtil;
import com.dalrolio.timeline.widget.GlideCircleTransform;

public class ImagerManager {

	private static volatile ImagerManager instance;
	public static ImagerManager getInstance(){
		if (instance == null) {
			synchronized (ImagerManager.class) {
					if(instance==null){
						instance = new ImagerManager();
					}
				}
		}
		return instance;
	}

	/**
	 * i picks the base URL: 0 for the user head, 1 for the background, 2 for the topic; any other
	 * value loads nothing. With package "x.inner" and i = 0, the request is ImageUtil.AWS_BASE_URL
	 * + "forum111111/userhead/" + url.
	 */
	public void load(Context mcontext, int i, String url, ImageView imageView){
		if(isDestroy(mcontext)){
			return;
		}
		if( i == 0 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlHead(mcontext)+url)
					.into(imageView);
		}else if( i == 1 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlBg(mcontext)+url)
					.into(imageView);
		}else if( i == 2 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlTopic(mcontext)+url)
					.into(imageView);
		}

	}

	/**
	 * Same kind selection as the overload above, with drawableId shown until the image arrives.
	 */
	public void load(Context mcontext, int i, String url, ImageView imageView, int drawableId){
		if(isDestroy(mcontext)){
			return;
		}
		if( i == 0 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlHead(mcontext)+url)
					.apply(new RequestOptions().placeholder(drawableId))
					.into(imageView);
		}else if( i == 1 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlBg(mcontext) + url)
					.apply(new RequestOptions().placeholder(drawableId))
					.into(imageView);
		}else if( i == 2 ){
			Glide.with(mcontext)
					.load(getAwsBaseUrlTopic(mcontext) + url)
					.apply(new RequestOptions().placeholder(drawableId))
					.into(imageView);
		}

	}

	/**
	 * Returns false only for an Activity that is neither finishing nor destroyed.
	 */
	public static boolean isDestroy(Context context){
		// Any non-Activity context, such as an application context, counts as destroyed, so the
		// int-kind load overloads do nothing for it.
		if (context instanceof Activity) {
			Activity activity= (Activity) context;
			// Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
			// alone.
			if (activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
				return false;
			}
		}
		return true;
	}

	public void load(Context mcontext, Uri output, ImageView head, int drawableId) {
		Glide.with(mcontext).load(output).apply(new RequestOptions().placeholder(drawableId)).into(head);
	}

	public void loadRound(Context mcontext, Uri output, ImageView head, int drawableId) {
		// Crops the image to a circle with GlideCircleTransform. Unlike the int-kind load methods,
		// no isDestroy check runs first.
		Glide.with(mcontext).load(output).apply(new RequestOptions().transform(new GlideCircleTransform(mcontext)).placeholder(drawableId)).into(head);
	}

	public void loadRound(Context mcontext, String url, ImageView head, int drawableId) {
		Glide.with(mcontext).load(getAwsBaseUrlHead(mcontext)+url).apply(new RequestOptions().transform(new GlideCircleTransform(mcontext)).placeholder(drawableId)).into(head);
	}


	/**
	 * Package names containing "inner" get the forum111111 folder and every other package gets
	 * forum100001; the background and topic getters below follow the same split.
	 */
	public String getAwsBaseUrlHead (Context context) {
		if(context.getPackageName().contains("inner")){
			return ImageUtil.AWS_BASE_URL + "forum111111/userhead/";
		}else{
			return ImageUtil.AWS_BASE_URL + "forum100001/userhead/";
		}

	}

	public String getAwsBaseUrlBg (Context context) {
		if(context.getPackageName().contains("inner")){
			return ImageUtil.AWS_BASE_URL + "forum111111/background/";
		}else{
			return ImageUtil.AWS_BASE_URL + "forum100001/background/";
		}

	}

	public String getAwsBaseUrlTopic (Context context) {
		if(context.getPackageName().contains("inner")){
			return ImageUtil.AWS_BASE_URL + "forum111111/";
		}else{
			return ImageUtil.AWS_BASE_URL + "forum100001/";
		}

	}

}
