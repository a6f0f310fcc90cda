/*
 * Carries a detail type number and a non-null argument Bundle as an event that asks the tablet
 * detail container to load new content.
 */
package de.ixvoza.mobiletv.skybungesliga.event;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.api.client.repackaged.com.google.common.base.Preconditions;

/**
 * Event to load new content into the tablet detail container
 */
public class TabletDetailLoadContent {
    private int detailType;

    @NonNull
    private Bundle args;

    public TabletDetailLoadContent(int detailType, @NonNull Bundle args) {
        // Throws a NullPointerException with this message when args is null, so getArgs can be
        // relied on to return a Bundle.
        Preconditions.checkNotNull(args, "TabletDetailLoadContent args == null");
        this.detailType = detailType;
        this.args = args;
    }

    public int getDetailType() {
        return detailType;
    }

    @NonNull
    public Bundle getArgs() {
        return args;
    }
}
