package no.meldenia.members;

/**
 * Names for the app's styleable resources, as the views refer to them.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StyleableIds {

        /**
         * Same array object as R.styleable.PageIndicator, not a copy of it.
         */
        public static final int[] PageIndicator = R.styleable.PageIndicator;
    }
}
