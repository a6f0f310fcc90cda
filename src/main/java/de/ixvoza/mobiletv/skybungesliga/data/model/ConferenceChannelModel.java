/*
 * Holds what is shown for a conference channel: logo and preview images, the channel title, and
 * the current show's title, description, start, end and progress. The fields are public and
 * mutable, and the class is Serializable.
 */
package de.ixvoza.mobiletv.skybungesliga.data.model;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;

public class ConferenceChannelModel implements Serializable {

    public String logoUrl;
    public String previewUrl;
    public String channelTitle;
    public DateTime startTime;
    public DateTime endTime;
    public String currentShowTitle;
    /**
     * ChannelDataManager fills this from DateUtils.percentageOfTime, using the show's start and
     * end and the current time when the model is built, so it is not updated afterwards.
     */
    public int currentShowProgress;
    public String showDescription;

    /**
     * Constructor
     *
     * @param logoUrl            URL of Logo Image
     * @param previewUrl         URL of Preview Image
     * @param channelTitle       Channel title
     * @param currentShowTitle   Title of the current show
     */
    public ConferenceChannelModel(String logoUrl, String previewUrl, String channelTitle, String currentShowTitle, int currentShowProgress, DateTime startTime, DateTime endTime, String showDescription) {
        this.logoUrl = logoUrl;
        this.previewUrl = previewUrl;
        this.channelTitle = channelTitle;
        this.currentShowTitle = currentShowTitle;
        this.currentShowProgress = currentShowProgress;
        this.startTime = startTime;
        this.endTime = endTime;
        this.showDescription = showDescription;
    }

    @Override
    public String toString() {
        // The output has only the URLs, the titles and the progress, and leaves out the times and
        // the description.
        return String.format(Locale.getDefault(), "Logo URL: %s \n Preview URL: %s \n ChannelTitle: %s \n CurrentShowTitle: %s \n CurrentShowProgress %d", this.logoUrl, this.previewUrl, this.channelTitle, this.currentShowTitle, this.currentShowProgress);
    }
}
