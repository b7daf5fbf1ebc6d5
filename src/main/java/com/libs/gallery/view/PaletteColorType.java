package com.libs.gallery.view;

/**
 * Kinds of palette swatch a caller can ask for; each comment names the swatch.
 */
public enum PaletteColorType {

    VIBRANT(), //Swatch with vibrant color
    LIGHT_VIBRANT(),//Swatch with light vibrant color
    DARK_VIBRANT(),//Swatch with dark vibrant color
    MUTED(),//Swatch with muted color
    LIGHT_MUTED(),//Swatch with light muted color
    DARK_MUTED();//Swatch with dark muted color

}
