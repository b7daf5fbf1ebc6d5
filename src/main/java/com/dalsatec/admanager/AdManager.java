package com.dalsatec.admanager;

/**
 * Ad manager that the libGDX screens are handed; the screens only keep it, and no ad service is
 * part of this build.
 */
public interface AdManager {
}
