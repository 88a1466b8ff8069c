package com.zalrerix.androidapp.section;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrerix.androidapp.R;
import com.zalrerix.androidapp.widget.DownloadableImageView;
import com.zalrerix.androidapp.widget.EllipsizingTextView;

/**
 * The view for one item of all news in section.
 */
public class NewsSectionViewClass extends RelativeLayout {
    /** Image view for picture. */
    private DownloadableImageView downloadableImageView;
    /** The text view for rubriqueSlug. */
    private TextView slugTextView;
    /** The text view for title. */
    private TextView titleTextView;
    /** The text view for abstract. */
    private TextView abstractTextTextView;
    /** The text view for 'read article'. */
    private TextView readArticleTextView;
    /** Number of lines by default. */
    private static final int DEFAULT_NUMBER_OF_LINES = 5;
    /** Abstract text by default text size. */
    private static final int DEFAULT_ABSTRACT_TEXT_VIEW_TEXT_SIZE = 12;
    /** Section item model. */
    private NewsPreviewModel model;
    /** Image width XML attribute name. */
    private static final String IMAGE_WIDTH = "imageWidth";
    /** Image height XML attribute name. */
    private static final String IMAGE_HEIGHT = "imageHeight";
    /** Slug top margin XML attribute name. */
    private static final String SLUG_TOP_MARGIN = "slugTopMargin";
    /** Space between text left border and component left XML attribute name. */
    private static final String TEXT_LEFT_MARGIN = "textLeftMargin";
    /** Size XML attribute name. */
    private static final String SLUG_SIZE = "slugSize";
    /** "Title top margin" XML attribute name. */
    private static final String TITLE_TOP_MARGIN = "titleTopMargin";
    /** Title size XML attribute name. */
    private static final String TITLE_SIZE = "titleSize";
    /** Title maximum lines XML attribute name. */
    private static final String TITLE_MAX_LINES = "titleMaxLines";
    /** XML attribute name for title text size. */
    private static final String TITLE_TEXT_SIZE = "titleTextSize";
    /** XML attribute name for slug text size. */
    private static final String SLUG_TEXT_SIZE = "slugTextSize";
    /** XML attribute name to show/hide "read article" text view. */
    private static final String READ_ARTICLE_VISIBILITY = "readArticleVisibility";
    /** XML attribute name of abstract text view text size. */
    private static final String ABSTRACT_TEXT_VIEW_TEXT_SIZE = "abstractTextSize";
    /** Value of slug top margin attribute. */
    private int slugTopMarginValue;
    /** Value of title top margin attribute. */
    private int titleTopMarginValue;
    /** Value of text left margin attribute. */
    private int textLeftMarginValue;

    /**
     * @return section item model
     */
    public NewsPreviewModel getModel() {
        return model;
    }


    /**
     * add all item parameters in one view.
     * @param item
     *      section item which will be displayed.
     */
    public void prepareNews(NewsPreviewModel item) {
        // Without an image the abstract takes the picture's place. The text moves to the left
        // edge, the slug loses its top margin, and the title's top margin shrinks by the slug
        // margin. For example, titleTopMargin 20 and slugTopMargin 8 give a title margin of 12.
        if (item.getImageUrl() == null) {
            abstractTextTextView.setVisibility(View.VISIBLE);
            downloadableImageView.setVisibility(View.GONE);

            // The left margin set here is dropped when the next two calls replace the layout
            // params. The new params start with a left margin of 0 anyway.
            setTextLeftMargin(0);
            setSlugTopMargin(0);
            setTitleTopMargin(titleTopMarginValue - slugTopMarginValue);
            if (item.getAbstractText() != null) {
                abstractTextTextView.setText(Html.fromHtml(item.getAbstractText()));
            }
        } else {
            // Both top-margin setters replace the layout params, so setTextLeftMargin must run
            // after them or its left margin is lost.
            setSlugTopMargin(slugTopMarginValue);
            setTitleTopMargin(titleTopMarginValue);
            setTextLeftMargin(textLeftMarginValue);
            // The picture is GONE after an item without image. Only then is it made visible again
            // and the abstract hidden.
            if (downloadableImageView.getVisibility() == View.GONE) {
                downloadableImageView.setVisibility(View.VISIBLE);
                abstractTextTextView.setVisibility(View.GONE);
            }
            downloadableImageView.setImageUrl(item.getImageUrl());
        }

        // A null rubrique or title leaves the previous item's text in place. The rubrique is
        // uppercased after HTML parsing, as plain text, so its entities are read first.
        if (item.getRubrique() != null) {
            // formatting for slugText
            Spanned htmlRubriqueSlug = Html.fromHtml(item.getRubrique());
            slugTextView.setText(htmlRubriqueSlug.toString().toUpperCase());
        }
        if (item.getTitle() != null) {
            // formatting for titleText
            Spanned htmlTitle = Html.fromHtml(item.getTitle());
            titleTextView.setText(htmlTitle);
        }

        model = item;
    }

    /**
     * @return image view component
     */
    public DownloadableImageView getDownloadableImageView() {
        return downloadableImageView;
    }

    /**
     * Constructor for java use (not from layout files)
     * @param context
     *      Activity context
     */
    public NewsSectionViewClass(Context context) {
        super(context);
        // Without XML attributes the stored margins stay 0, so prepareNews sets zero margins.
        init();
    }

    /**
     * Constructor for Android creation of this component.
     * @param context
     *      Activity context.
     * @param attrs
     *      XML attributes
     */
    public NewsSectionViewClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before changeLayout because the attribute setters use the views it looks
        // up.
        init();
        changeLayout(attrs);
    }

    /**
     * Constructor for use from layout files with set style
     * @param context
     *      Activity context.
     * @param attrs
     *      XML attributes
     * @param defStyle
     *      Style of this component
     */
    public NewsSectionViewClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        changeLayout(attrs);
    }

    /**
     * Setting up image height in resources to image view layout params.
     * @param imageHeight
     *      Value of image height.
     */
    public void setImageHeight(int imageHeight) {
        // 0 is the attribute default and keeps the size from the inflated layout.
        if (imageHeight != 0) {
            downloadableImageView.getLayoutParams().height = imageHeight;
        }
    }

    /**
     * Setting up image width in resources to image view layout params.
     * @param imageWidth
     *      Value of image width.
     */
    public void setImageWidth(int imageWidth) {
        if (imageWidth != 0) {
            downloadableImageView.getLayoutParams().width = imageWidth;
        }
    }

    /**
     * Setting up slug top margin to give parameter
     * @param topMargin
     *      Value of slug top margin
     */
    public void setSlugTopMargin(int topMargin) {
        // New WRAP_CONTENT params replace the current ones, so the left margin and any other
        // settings they held are reset to defaults.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        slugTextView.setLayoutParams(lp);
    }

    /**
     * Setting up slug size to view.
     * @param size
     *      Value of slug size
     */
    void setSlugSize(int size) {
        // setTextSize(int) uses scaled sp units. In changeLayout the later pixel-based
        // setSlugTextSize replaces this size unless it is 0.
        if (size != 0) {
            slugTextView.setTextSize(size);
        }
    }

    /**
     * Setting up title top margin to give parameter
     * @param topMargin
     *      Value of title top margin
     */
    public void setTitleTopMargin(int topMargin) {
        // As with the slug, the title's previous params, left margin included, are discarded.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        titleTextView.setLayoutParams(lp);
    }

    /**
     * Setting up title size to view.
     * @param size
     *      Value of title size.
     */
    void setTitleSize(int size) {
        // Scaled sp units. In changeLayout the later pixel-based setTitleTextSize replaces this
        // size unless it is 0.
        if (size != 0) {
            titleTextView.setTextSize(size);
        }
    }

    /**
     * Setting up title max lines value to view.
     * @param titleMaxLines
     *      Value for title max lines.
     */
    public void setTitleMaxLines(int titleMaxLines) {
        titleTextView.setMaxLines(titleMaxLines);
    }

    /**
     * @param textLeftMargin
     *      Value of space between left component border and text.
     */
    public void setTextLeftMargin(int textLeftMargin) {
        // Only the left margin changes and the other three are kept. The slug, title and
        // read-article views must have MarginLayoutParams or the cast throws.
        MarginLayoutParams slugLayoutParams = (MarginLayoutParams) slugTextView.getLayoutParams();
        slugLayoutParams.setMargins(textLeftMargin, slugLayoutParams.topMargin,
                slugLayoutParams.rightMargin, slugLayoutParams.bottomMargin);

        MarginLayoutParams titleLayoutParams = (MarginLayoutParams) titleTextView.getLayoutParams();
        titleLayoutParams.setMargins(textLeftMargin, titleLayoutParams.topMargin,
                titleLayoutParams.rightMargin, titleLayoutParams.bottomMargin);
        MarginLayoutParams readArticleLayoutParams =
                (MarginLayoutParams) readArticleTextView.getLayoutParams();
        readArticleLayoutParams.setMargins(textLeftMargin, readArticleLayoutParams.topMargin,
                readArticleLayoutParams.rightMargin, readArticleLayoutParams.bottomMargin);
    }

    /**
     * @param slugTextSize
     *      Value of slug text size.
     */
    void setSlugTextSize(int slugTextSize) {
        if (slugTextSize != 0) {
            slugTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, slugTextSize);
        }
    }

    /**
     * @param titleTextViewSize
     *      Value of title text size.
     */
    void setTitleTextSize(int titleTextViewSize) {
        if (titleTextViewSize != 0) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextViewSize);
        }
    }


    /**
     *
     * @param abstractTextViewSize
     *      Value of abstract text view text size
     */
    void setAbstractTextViewTextSize(int abstractTextViewSize) {
        abstractTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, abstractTextViewSize);
    }

    /**
     * Hide or show "read article" text view.
     * @param readArticleVisibility
     *      Value of visibility
     */
    void setReadArticleVisibility(int readArticleVisibility) {
        // Only 1 keeps the view. Any other value hides it, and nothing in this class shows it
        // again.
        if (readArticleVisibility != 1) {
            readArticleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Changing layout of newsSectionView
     * @param attrs
     *      XML attributes.
     */
    private void changeLayout(AttributeSet attrs) {
        // Attributes are read with no namespace, so the layout must write them without a prefix
        // and as plain integers. Margins and the text sizes are pixels. A missing attribute gives
        // the default shown; a size of 0 keeps the size from the inflated layout.
        setImageHeight(    attrs.getAttributeIntValue(null, IMAGE_HEIGHT,            0));
        setImageWidth(     attrs.getAttributeIntValue(null, IMAGE_WIDTH,             0));
        // The margins are only stored here; prepareNews applies them for each item.
        slugTopMarginValue =  attrs.getAttributeIntValue(null, SLUG_TOP_MARGIN,         0);
        setSlugSize(       attrs.getAttributeIntValue(null, SLUG_SIZE,               0));
        titleTopMarginValue = attrs.getAttributeIntValue(null, TITLE_TOP_MARGIN,        0);
        setTitleSize(      attrs.getAttributeIntValue(null, TITLE_SIZE,              0));
        textLeftMarginValue =  attrs.getAttributeIntValue(null, TEXT_LEFT_MARGIN, 0);
        setTitleTextSize(attrs.getAttributeIntValue(null, TITLE_TEXT_SIZE,           0));
        setSlugTextSize(attrs.getAttributeIntValue(null, SLUG_TEXT_SIZE, 0));
        setReadArticleVisibility(attrs.getAttributeIntValue(null, READ_ARTICLE_VISIBILITY, 1));
        setTitleMaxLines(attrs.getAttributeIntValue(null, TITLE_MAX_LINES, DEFAULT_NUMBER_OF_LINES));
        setAbstractTextViewTextSize(attrs.getAttributeIntValue(null, ABSTRACT_TEXT_VIEW_TEXT_SIZE, DEFAULT_ABSTRACT_TEXT_VIEW_TEXT_SIZE));
    }

    /**
     * Initialize all components.
     */
    void init() {
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        // attachToRoot true adds the item layout as children of this view, which findViewById
        // below searches.
        inflater.inflate(R.layout.section_item, this, true);
        downloadableImageView = (DownloadableImageView) findViewById(R.id.articleImage);
        slugTextView = (TextView) findViewById(R.id.articleSlugTextView);
        // The title view in the layout must be an EllipsizingTextView.
        titleTextView = (EllipsizingTextView) findViewById(R.id.articleTitleTextView);
        abstractTextTextView = (TextView) findViewById(R.id.articleAbstractTextView);
    }
}
