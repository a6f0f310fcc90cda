/*
 * Gives empty bodies for all three SeekBar callbacks, so a subclass overrides only the callbacks
 * it needs.
 */
package de.ixvoza.mobiletv.widget;

import android.widget.SeekBar;

public abstract class AbstractOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
    }
}
