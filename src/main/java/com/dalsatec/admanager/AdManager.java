package com.dalsatec.admanager;

/**
 * The ad manager that FragmentAnglemeter and LibGDXMain can be handed. No file in the build calls a member of it
 * and the app hands none in, so it has none here.
 */
public interface AdManager {
}
