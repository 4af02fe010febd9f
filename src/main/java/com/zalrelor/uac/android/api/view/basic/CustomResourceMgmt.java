/*
 * Resolves resource names to ids in the application's own package at run time and turns them into
 * views, drawables, colour lists and strings. One instance per process is created lazily by get
 * and keeps the application context, so the first caller's context fixes the package that is
 * searched. Every lookup goes through getId, which logs a warning and yields 0 for a missing name.
 * The public methods turn that 0 into null or an empty string instead of throwing.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Looks up the SDK's layouts, drawables and strings by name in the host's resources, so that a
 * host can restyle the screens by shipping resources of the same names.
 */
public class CustomResourceMgmt {

	private static final String TAG = "CustomResourceMgmt";

	private static CustomResourceMgmt instance = null;

	private final Context context;

	private CustomResourceMgmt(Context context) {
		// Keeping the application context rather than the caller's means the static instance does
		// not hold a caller's activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized CustomResourceMgmt get(Context context) {
		// Synchronized so two threads cannot each create an instance; contexts passed on later
		// calls are ignored.
		if (null == instance) {
			instance = new CustomResourceMgmt(context);
		}
		return instance;
	}

	public static CustomResourceMgmt getInstance(Context context) {
		return get(context);
	}

	private int getId(String name, String type) {
		Resources res = context.getResources();
		// getIdentifier returns 0 when no resource of that name and type exists in the package.
		int id = res.getIdentifier(name, type, context.getPackageName());
		if (0 == id) {
			LOG.w(TAG, "[name:" + name + "][type:" + type + "] resource not found");
		}
		return id;
	}

	/** The layout of that name; in landscape its "_land" variant when the host has one. */
	public View getLayout(String name, boolean landscape) {
		// Example: name "login" with landscape true tries "login_land" first and falls back to
		// "login" when that variant is missing.
		int id = landscape ? getId(name + "_land", "layout") : 0;
		if (0 == id) {
			id = getId(name, "layout");
		}
		// Inflated with no parent, so the root's layout parameters are not applied until the
		// caller attaches the view.
		return (0 == id) ? null : LayoutInflater.from(context).inflate(id, null);
	}

	public View getLayout(String name) {
		return getLayout(name, false);
	}

	/** The drawable of that name (a nine-patch is looked up under the same name). */
	public Drawable getDrawable(String name, boolean ninePatch) {
		int id = getId(name, "drawable");
		// A null theme resolves the drawable without theme attributes.
		return (0 == id) ? null : context.getResources().getDrawable(id, null);
	}

	/** As getDrawable, decoded for the given screen density. */
	public Drawable getDrawable(String name, boolean ninePatch, int density) {
		int id = getId(name, "drawable");
		return (0 == id) ? null : context.getResources().getDrawableForDensity(id, density, null);
	}

	/** A drawable that shows the pressed (and checked) image in those states, else the normal one. */
	public Drawable getStatusDrawable(String normal, String pressed, boolean ninePatch) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable on = getDrawable(pressed, ninePatch);
		// StateListDrawable uses the first state set that matches, so pressed and checked go
		// before the empty set, which matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, on);
		drawable.addState(new int[] { android.R.attr.state_checked }, on);
		drawable.addState(new int[] {}, getDrawable(normal, ninePatch));
		return drawable;
	}

	/** Text colours: the pressed colour while pressed, the normal colour otherwise. */
	public ColorStateList createSelector(String normal, String pressed) {
		// Pressed comes first for the same first-match reason; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { Color.parseColor(pressed), Color.parseColor(normal) });
	}

	/** The string of that name, or "" when the host has none. */
	public String getString(String name) {
		int id = getId(name, "string");
		// Returning "" rather than null lets callers set the text directly, and a missing name
		// shows as blank.
		return (0 == id) ? "" : context.getString(id);
	}
}
