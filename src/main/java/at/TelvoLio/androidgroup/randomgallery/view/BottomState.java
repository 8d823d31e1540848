/*
 * Each value gets its own filter in ImageFetcher.inMode, except OPTIONS, which filters like
 * STANDARD_RANDOM.
 */
package at.TelvoLio.androidgroup.randomgallery.view;

/**
 * The modes of the bottom bar; the images shown depend on the current one.
 */
public enum BottomState {
    STANDARD_RANDOM,
    FAVOURITE,
    HIDDEN,
    RECENTLY_RANDOM,
    OPTIONS
}
