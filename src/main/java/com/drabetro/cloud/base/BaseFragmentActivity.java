package com.drabetro.cloud.base;

/**
 * Template of the screens that host fragments (tabs, pagers). BaseActivity is already a support
 * FragmentActivity, so these screens share its template, permission callback and helpers.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
