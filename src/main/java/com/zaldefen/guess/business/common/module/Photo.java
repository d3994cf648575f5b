package com.zaldefen.guess.business.common.module;

/**
 * A photo of the user.
 */
public class Photo {

}
