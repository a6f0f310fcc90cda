// Stand-in for the Deezer Android SDK (not served by any registry): a model that has a picture.
package com.deezer.sdk.model;

public abstract class AImageOwner {

    public enum ImageSize { medium, big }

    /** The picture URL from the stand-in server's data; it carries one picture for every size. */
    String imageUrl;

    public String getImageUrl(ImageSize size) {
        return imageUrl;
    }
}
