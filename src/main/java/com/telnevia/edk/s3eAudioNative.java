package com.telnevia.edk;

/**
 * The audio object that MainActivity.onCreate hands to the native engine through
 * LoaderActivity.OnCreate. No Java code calls a member of it.
 */
public class s3eAudioNative
{
}
