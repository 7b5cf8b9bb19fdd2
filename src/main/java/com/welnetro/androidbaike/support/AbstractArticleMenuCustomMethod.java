package com.welnetro.androidbaike.support;

/**
 * Base of the classes whose methods AbstractArticleMenu finds by name and invokes.
 */
public abstract class AbstractArticleMenuCustomMethod {
}
