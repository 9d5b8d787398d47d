/*
 * Holds the radio feed address and the Facebook page link as non-final static strings.
 */
package telsaza.android.com.iradio.utility.api;

public class ApiUrl {
    public static String RADIO = "http://api.radio-feed.example/Channel/radio";

    public static String FACEBOOK_PAGE = "https://web.facebook.com/SamplePage-1000000000000000/";
}
