/*
 * Subclasses provide two layout ids and two setup hooks that take a Context. customMethod stays
 * null unless a subclass assigns it, and getCustomMethod returns it unchanged.
 */
package com.welnetro.androidbaike.support;

import android.content.Context;

/**
 * The frame of an AbstractArticleMenu: its layout, the container of the screen's own layout, its
 * views and events, and the custom methods invoked by name.
 */
public abstract class AbstractArticleMenuResource {
	protected AbstractArticleMenuCustomMethod customMethod;

	public AbstractArticleMenuCustomMethod getCustomMethod() {
		return customMethod;
	}

	protected abstract void createEvent(Context context);

	protected abstract void findViews(Context context);

	protected abstract int getLayout();

	protected abstract int getChildView();
}
