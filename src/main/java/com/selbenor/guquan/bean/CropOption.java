/*
 * Public-field holder pairing a title and icon with an Intent; not Serializable.
 */
package com.selbenor.guquan.bean;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption 
{
	public CharSequence 	title;
	public Drawable 		icon;
	public Intent 			appIntent;
}
