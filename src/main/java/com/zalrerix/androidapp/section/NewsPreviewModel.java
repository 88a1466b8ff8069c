package com.zalrerix.androidapp.section;

import com.zalrerix.androidapp.model.Section;
import com.zalrerix.androidapp.model.SimilarArticle;

/**
 * Preview data of a news item, with an optional abstract.
 */
public class NewsPreviewModel {

    /**
     * Set from the source item. The Section constructor also keeps updatedAt, which the
     * SimilarArticle one leaves null.
     */
    private long id;
    private String abstractText;
    private String updatedAt;
    private String title;
    private String rubrique;
    private String imageUrl;

    /**
     * imageUrl stays null when the similar article has no photo.
     */
    public NewsPreviewModel(SimilarArticle similarArticle) {
        super();
        this.id = similarArticle.getId();
        this.title = similarArticle.getTitle();
        this.rubrique = similarArticle.getRubriqueName();
        if (similarArticle.getPhoto() != null) {
            this.imageUrl = similarArticle.getPhoto().getUrl();
        }
    }

    public NewsPreviewModel(Section section) {
        super();
        this.id = section.getId();
        this.title = section.getTitle();
        this.rubrique = section.getRubrique();
        this.updatedAt = section.getUpdatedAt();
        // Both levels are checked, so a section with no photos, or an empty photos wrapper, leaves
        // imageUrl null.
        if (section.getPhotos() != null && section.getPhotos().getPhoto() != null) {
            this.imageUrl = section.getPhotos().getPhoto().getUrl();
        }
    }

    /**
     * @return the abstractText
     */
    public String getAbstractText() {
        // Returns null when setAbstract was never called; neither constructor sets the abstract.
        return abstractText;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Get the title as String and replace the character "&#8239;" to a correct spacing format.
     *
     * @return the title
     */
    public String getTitle() {
        // Only the literal text "&#8239;" is replaced, with a plain space. A null title is
        // returned as null.
        return title != null ? title.replace("&#8239;", " ") : title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the rubrique
     */
    public String getRubrique() {
        return rubrique;
    }

    /**
     * @param rubrique the rubrique to set
     */
    public void setRubrique(String rubrique) {
        this.rubrique = rubrique;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The only way abstractText is set.
     */
    public void setAbstract(String abstractText) {
        this.abstractText = abstractText;
    }

}
