/*
 * Holds the OAuth consumer key and secret that TwitterShare uses to sign its requests.
 */
package com.talronor.calories.share;

public class TwitterKeys {
    public static String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
