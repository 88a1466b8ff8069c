package com.zalrerix.androidapp.section.CinemaPlaceHolder;

public class CinemaModel {

    private String description;

    private String imageUrl;

    private String url;

    private static final String START_WITH = "img src=\"";

    private static final String END_WITH = "\" align";

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        // Recomputes imageUrl; call setImageUrl afterwards to override it.
        imageUrl = getImageUrlFromEncoded(description);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    /**
     * Text between img src=" and the next " align, with spaces encoded: src="a b.jpg" align gives
     * a%20b.jpg. If either marker is missing, there is no image url: null.
     */
    private String getImageUrlFromEncoded(String encoded) {
        int start = encoded.indexOf(START_WITH);
        int end = encoded.indexOf(END_WITH, start + START_WITH.length());
        if (start < 0 || end < 0) {
            return null;
        }
        return encoded.substring(
                start + START_WITH.length(),
                end
        ).replace(" ", "%20");
    }

}
