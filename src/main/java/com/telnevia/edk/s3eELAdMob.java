package com.telnevia.edk;

/**
 * Stand-in for the ad service's object: no ads are served here. MainActivity.onCreate hands it to
 * the native engine through LoaderActivity.OnCreate, and no Java code calls a member of it.
 */
public class s3eELAdMob
{
}
