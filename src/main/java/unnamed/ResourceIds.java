/*
 * Republishes selected resource identifiers from the app's R class under two nested holders: view
 * ids from R.id, and the FontFamily and FontFamilyFont styleable arrays with their attribute
 * indices from R.styleable. Every field is a static final taken from an R value at class
 * initialisation, and nothing here computes or changes them.
 */
package unnamed;

import biz.cylevik.gifteka.R;

public final class ResourceIds {

    /**
     * Each int is the id of the R.id entry with the same name, usable wherever a view id is
     * expected, for example with findViewById.
     */
    public static final class ViewIds {
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int async = R.id.async;
        public static final int blocking = R.id.blocking;
        public static final int chronometer = R.id.chronometer;
        public static final int forever = R.id.forever;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container =
                R.id.notification_main_column_container;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int tag_transition_group = R.id.tag_transition_group;
    }

    /**
     * Pairs each styleable array with the indices into it: the FontFamily_* fields index
     * FontFamily, and the FontFamilyFont_* fields index FontFamilyFont, as used when reading a
     * TypedArray obtained for that array.
     */
    public static final class FontFamilyAttrs {
        /**
         * An index, not an attribute id: it selects the fontProviderAuthority slot in a TypedArray
         * obtained with FontFamily.
         */
        public static final int FontFamily_fontProviderAuthority =
                R.styleable.FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts =
                R.styleable.FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy =
                R.styleable.FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout =
                R.styleable.FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage =
                R.styleable.FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery = R.styleable.FontFamily_fontProviderQuery;

        /**
         * Assigning an array copies only the reference, so this is the same int[] as
         * R.styleable.FontFamily, and a write to an element would show through both names.
         */
        public static final int[] FontFamily = R.styleable.FontFamily;
        /**
         * The android_ prefix marks indices of attributes in the framework's android namespace;
         * the unprefixed font, fontStyle and fontWeight indices refer to the app-namespace
         * attributes of the same names.
         */
        public static final int FontFamilyFont_android_font =
                R.styleable.FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle =
                R.styleable.FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontWeight =
                R.styleable.FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_font = R.styleable.FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle = R.styleable.FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontWeight = R.styleable.FontFamilyFont_fontWeight;

        /**
         * Also shared by reference with R.styleable.FontFamilyFont; its length bounds the valid
         * FontFamilyFont_* indices.
         */
        public static final int[] FontFamilyFont = R.styleable.FontFamilyFont;


    }
}
