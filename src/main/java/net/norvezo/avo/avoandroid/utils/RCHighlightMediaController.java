/*
 * A MediaController that adds focus feedback once it is anchored. It finds the framework's rewind,
 * fast-forward, pause and progress views by id name in the "android" package. A focused button
 * gets a light-blue background and turns transparent again when focus leaves. The seek bar stays
 * half transparent except while it has focus.
 */
package net.norvezo.avo.avoandroid.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;

public class RCHighlightMediaController extends MediaController {

    private Context mContext;

    public RCHighlightMediaController(Context context){
        super(context);
        mContext = context;
    }

    @Override
    public void setAnchorView(View view)
    {
        // Must run first: the lookups below search the controller views that the superclass builds
        // when anchored.
        super.setAnchorView(view);
        View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    view.setBackgroundColor(getResources().getColor(
                            android.R.color.holo_blue_light));
                }
                else
                {
                    view.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }
            }
        };

        // Ids are resolved by name at run time, so these lookups depend on the framework's
        // internal id names existing.
        ImageButton rewindButton = (ImageButton) findViewById(getIdAssignedByR(mContext, "rew", "android"));
        ImageButton forwardButton = (ImageButton) findViewById(getIdAssignedByR(mContext, "ffwd", "android"));
        ImageButton pauseButton = (ImageButton) findViewById(getIdAssignedByR(mContext, "pause", "android"));
        SeekBar seekBar = (SeekBar) findViewById(getIdAssignedByR(mContext, "mediacontroller_progress", "android"));


        rewindButton.setOnFocusChangeListener(focusChangeListener);
        forwardButton.setOnFocusChangeListener(focusChangeListener);
        pauseButton.setOnFocusChangeListener(focusChangeListener);
        // Matches the unfocused state that the listener below restores.
        seekBar.setAlpha((float) 0.5);
        seekBar.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus)
                {
                    ColorDrawable highlightDrawable = new ColorDrawable(getResources().getColor(
                        android.R.color.darker_gray));
                    highlightDrawable.setAlpha(240);
                    // Focus makes the bar fully opaque, and losing focus returns it to half
                    // opacity.
                    view.setAlpha(1);
                }
                else
                {
                    view.setAlpha((float) 0.5);
                }
            }
        });
    }

    /**
     * Looks up an "id" resource by name in the given package. getIdentifier returns 0 when no such
     * id exists.
     */
    public int getIdAssignedByR(Context mContext, String resIdName, String resPackage){
        return mContext.getResources().getIdentifier(resIdName, "id", resPackage);
    }
}
