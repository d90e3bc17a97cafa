/*
 * Declares two ways to set an empty View: a public one and an internal one.
 */
package com.dormezo.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View newEmptyView);

    public void setEmptyViewInternal(View newEmptyView);

}
