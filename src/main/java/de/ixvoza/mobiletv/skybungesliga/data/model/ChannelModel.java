/*
 * Holds the channel a match is shown on: name, numeric id and three image URLs, set by the
 * constructor and writable afterwards. With no serialVersionUID declared, the JVM derives one from
 * the class shape, so changing its fields breaks reading older serialized copies.
 */
package de.ixvoza.mobiletv.skybungesliga.data.model;

import java.io.Serializable;

/**
 * The channel a match is shown on.
 */
public class ChannelModel implements Serializable {

    public String name;
    public int channelId;
    public String imageUrl;
    public String imageUrl2;
    public String previewImage;

    public ChannelModel(String name, int channelId, String imageUrl, String imageUrl2, String previewImage)
    {
        this.name = name;
        this.channelId = channelId;
        this.imageUrl = imageUrl;
        this.imageUrl2 = imageUrl2;
        this.previewImage = previewImage;
    }
}
