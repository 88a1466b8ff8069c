package com.zalrerix.androidapp.section.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.section.NewsPreviewModel;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

/**
 * News section article content.
 * <p/>
 */
public class NewsSectionView extends LinearLayout {

    /**
     * Image height attribute name.
     */
    private static final String IMAGE_HEIGHT = "imageHeight";
    /**
     * Image width attribute name.
     */
    private static final String IMAGE_WIDTH = "imageWidth";
    /**
     * Slug size attribute name.
     */
    private static final String SLUG_SIZE = "slugSize";
    /**
     * Title size attribute name.
     */
    private static final String TITLE_SIZE = "titleSize";
    /**
     * Slug text size attribute name.
     */
    private static final String SLUG_TEXT_SIZE = "slugTextSize";
    /**
     * Title text size attribute name.
     */
    private static final String TITLE_TEXT_SIZE = "titleTextSize";
    /**
     * Title max lines attribute name.
     */
    private static final String TITLE_MAX_LINES = "titleMaxLines";
    /**
     * Section item orientation attribute name.
     */
    private static final String SECTION_ITEM_ORIENTATION = "orientation";
    /**
     * Attribute name for the abstract text size, which is applied in pixels.
     */
    private static final String ABSTRACT_TEXT_VIEW_TEXT_SIZE = "abstractTextSize";
    private static final String READ_ARTICLE_VISIBILITY = "readArticleVisibility";
    private TextView slugTextView;
    private TextView abstractTextTextView;
    private TextView readArticleTextView;
    private TextView titleTextView;
    private DownloadableImageView downloadableImageView;
    private LinearLayout textLayout;
    private LinearLayout sectionItemLayout;
    private NewsPreviewModel model;
    /**
     * Title max lines used when the layout gives no titleMaxLines attribute.
     */
    private int defaultNumberOfLines = 5;
    /**
     * Abstract text size in pixels used when the layout gives no abstractTextSize attribute.
     */
    private int defaultAbstractTextViewTextSize = 12;
    private NewsSectionOrientation orientation;
    private Context context;

    /**
     * Returns model for this view.
     * <p/>
     *
     * @return model used by this view.
     */
    public NewsPreviewModel getModel() {
        return model;
    }

    /**
     * Returns downloadable image view.
     * <p/>
     *
     * @return DownloadableImageView.
     */
    public DownloadableImageView getDownloadableImageView() {
        return this.downloadableImageView;
    }

    /**
     * Constructor.
     * <p/>
     *
     * @param context
     */
    public NewsSectionView(Context context) {
        super(context);
        this.context = context;

        init();
    }

    /**
     * Constructor.
     * <p/>
     *
     * @param context
     * @param attributeSet
     */
    public NewsSectionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        // init must run before changeLayout, because changeLayout writes to the child views that
        // init looks up.
        init();

        changeLayout(attributeSet);

    }

    /**
     * Method prepares normal news article.
     * <p/>
     *
     * @param newsPreviewModel news preview model
     */
    public void prepareNews(NewsPreviewModel newsPreviewModel) {
        // Vertical orientation hides the image. Preparing a news item shows the image again and
        // hides the abstract.
        if (downloadableImageView.getVisibility() == View.GONE) {
            downloadableImageView.setVisibility(View.VISIBLE);
            abstractTextTextView.setVisibility(View.GONE);
        }

        // Without an image URL no download starts. The bundled placeholder is shown, and the
        // progress bar is hidden here so it does not keep spinning.
        if (newsPreviewModel.getImageUrl() != null) {
            downloadableImageView.setImageUrl(newsPreviewModel.getImageUrl());
        } else {
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.image_cap);
            downloadableImageView.getImageView().setImageBitmap(image);
            downloadableImageView.getImageView().setVisibility(VISIBLE);
            downloadableImageView.getProgressBar().setVisibility(GONE);
        }
        // A null rubrique or title leaves the current text of that view unchanged.
        if (newsPreviewModel.getRubrique() != null) {
            // The rubric's HTML is interpreted first, then its text is shown upper-cased.
            Spanned rubrique = Html.fromHtml(newsPreviewModel.getRubrique());
            slugTextView.setText(rubrique.toString().toUpperCase());
        }
        if (newsPreviewModel.getTitle() != null) {
            Spanned title = Html.fromHtml(newsPreviewModel.getTitle());
            titleTextView.setText(title);
        }
        this.model = newsPreviewModel;
    }

    /**
     * Sets color for slug text view.
     *
     * @param colorResource
     */
    public void setSlugTextColor(int colorResource) {
        // colorResource is a color resource id, not a packed color value.
        slugTextView.setTextColor(context.getResources().getColor(colorResource));
    }


    /**
     * Set height for image view.
     * <p/>
     *
     * @param height for image view.
     */
    public void setImageHeight(int height) {
        // Zero means the attribute was absent, since changeLayout passes 0 as its default. In that
        // case the size from the layout file is kept.
        if (height != 0) {
            downloadableImageView.getLayoutParams().height = height;
        }
    }

    /**
     * Set width for image view.
     * <p/>
     *
     * @param width for image view.
     */
    public void setImageWidth(int width) {
        if (width != 0) {
            downloadableImageView.getLayoutParams().width = width;
        }
    }

    /**
     * Set top margin for slug text view.
     * <p/>
     *
     * @param height for slug text view top margin.
     */
    public void setSlugTopMargin(int height) {
        // This replaces the existing layout params with new WRAP_CONTENT ones, so any other
        // margins or weights set in the layout file are dropped.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = height;
        slugTextView.setLayoutParams(layoutParams);
    }

    /**
     * Set slug size in sp.
     * <p/>
     *
     * @param size for slug.
     */
    void setSlugSize(int size) {
        // The size is in sp. changeLayout calls setSlugTextSize (pixels) afterwards, so the pixel
        // size is the one that stays. Zero means the attribute was absent and keeps the layout's
        // size.
        if (size != 0) {
            slugTextView.setTextSize(size);
        }
    }

    /**
     * Set top margin for title text view.
     * <p/>
     *
     * @param height for title text view top margin.
     */
    public void setTitleTopMargin(int height) {
        // This replaces the existing layout params with new WRAP_CONTENT ones, so any other
        // margins or weights set in the layout file are dropped.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = height;
        titleTextView.setLayoutParams(layoutParams);
    }

    /**
     * Set title size in sp.
     * <p/>
     *
     * @param size for title.
     */
    void setTitleSize(int size) {
        titleTextView.setTextSize(size);
    }

    /**
     * Set title max lines.
     * Default max lines is 5.
     * <p/>
     *
     * @param numberOfLines for title max lines.
     */
    public void setTitleMaxLines(int numberOfLines) {
        titleTextView.setMaxLines(numberOfLines);
    }

    /**
     * HORIZONTAL places the text beside the image with a left gap. VERTICAL hides the image and
     * puts the gap above the text. Any other value, including null, only stores the orientation.
     */
    public void setOrientation(NewsSectionOrientation orientation) {
        if (orientation == NewsSectionOrientation.HORIZONTAL) {
            sectionItemLayout.setOrientation(HORIZONTAL);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The gap comes from an integer resource and is applied as raw pixels, not dp.
            layoutParams.setMargins(getResources().getInteger(R.integer.section_space_between_image_and_text), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

            textLayout.setLayoutParams(layoutParams);
        } else if (orientation == NewsSectionOrientation.VERTICAL) {
            downloadableImageView.setVisibility(GONE);
            sectionItemLayout.setOrientation(VERTICAL);

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(layoutParams.leftMargin, getResources().getInteger(R.integer.section_space_between_image_and_text), layoutParams.rightMargin, layoutParams.bottomMargin);

            textLayout.setLayoutParams(layoutParams);
        }
        this.orientation = orientation;
    }

    /**
     * Set slug text size.
     * <p>
     *
     * @param size of slug text view.
     */
    void setSlugTextSize(int size) {
        // The size is in pixels, not sp. Zero means the attribute was absent.
        if (size != 0) {
            slugTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Set title text size.
     * <p>
     *
     * @param size of title text view.
     */
    void setTitleTextSize(int size) {
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Set abstract text size.
     * <p/>
     *
     * @param size of abstract text view.
     */
    void setAbstractTextViewTextSize(int size) {
        abstractTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Attributes are read with a null namespace, so they must be written unprefixed in the layout
     * XML. When absent: image and slug sizes default to 0 (keep current), title text to 18 px, max
     * lines to 5, abstract text to 12 px.
     */
    private void changeLayout(AttributeSet attributeSet) {
        setImageHeight(attributeSet.getAttributeIntValue(null, IMAGE_HEIGHT, 0));
        setImageWidth(attributeSet.getAttributeIntValue(null, IMAGE_WIDTH, 0));
        setSlugSize(attributeSet.getAttributeIntValue(null, SLUG_SIZE, 0));
        // Each sp size is set before the matching pixel size, so the pixel value overrides it.
        setTitleSize(attributeSet.getAttributeIntValue(null, TITLE_SIZE, 0));
        setTitleTextSize(attributeSet.getAttributeIntValue(null, TITLE_TEXT_SIZE, 18));
        setSlugTextSize(attributeSet.getAttributeIntValue(null, SLUG_TEXT_SIZE, 0));
        setTitleMaxLines(attributeSet.getAttributeIntValue(null, TITLE_MAX_LINES, defaultNumberOfLines));
        setAbstractTextViewTextSize(attributeSet.getAttributeIntValue(null, ABSTRACT_TEXT_VIEW_TEXT_SIZE, defaultAbstractTextViewTextSize));

        String orientation = attributeSet.getAttributeValue(null, SECTION_ITEM_ORIENTATION);
        // The value must equal NewsSectionOrientation.HORIZONTAL.toString() exactly, including
        // case. Any other value, or no attribute, selects VERTICAL.
        if (orientation != null && orientation.compareTo(NewsSectionOrientation.HORIZONTAL.toString()) == 0) {
            setOrientation(NewsSectionOrientation.HORIZONTAL);
        } else {
            setOrientation(NewsSectionOrientation.VERTICAL);
        }
    }

    /**
     * The context must be an Activity. The title view in section_item must be an
     * EllipsizingTextView, otherwise the cast throws.
     */
    void init() {
        LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.section_item, this, true);

        downloadableImageView = (DownloadableImageView) findViewById(R.id.articleImage);
        slugTextView = (TextView) findViewById(R.id.articleSlugTextView);
        titleTextView = (EllipsizingTextView) findViewById(R.id.articleTitleTextView);
        abstractTextTextView = (TextView) findViewById(R.id.articleAbstractTextView);
        textLayout = (LinearLayout) findViewById(R.id.section_item_text_layout);
        sectionItemLayout = (LinearLayout) findViewById(R.id.section_item_layout);
    }
}
